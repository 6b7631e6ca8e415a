/*
 * Holds the fields of a real-name or anti-addiction dialog: title, content, a type and a close
 * type. All four are set once in the constructor and only read afterwards through getters.
 */
package com.evrovan.game.user.bean;

import java.io.Serializable;

/**
 * 实名认证/防沉迷弹框信息
 */
public class RealNameBean implements Serializable {

    private int closeType;
    private String content;
    private String title;
    private int type;

    public RealNameBean(int closeType, String content, String title, int type) {
        this.closeType = closeType;
        this.content = content;
        this.title = title;
        this.type = type;
    }

    public int getCloseType() {
        return closeType;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
