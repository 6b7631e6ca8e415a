/*
 * Show, hide, query and release contract for a floating menu.
 */
package com.evrovan.game.sdk.core;

/**
 * 悬浮窗菜单
 */
public interface FloatMenu {

    void show();

    void hide();

    void release();

    boolean isShowing();
}
