/*
 * Contract that lets fragments steer their host Activity. BaseFragment.getActivityCallback fetches
 * it, or gives null when the host does not implement it.
 */
package com.evrovan.game.common.listener;

import com.evrovan.game.common.base.BaseFragment;

/**
 * Implemented by the activities that host BaseFragments, so a fragment can ask its host to
 * finish, show another fragment or go back.
 */
public interface CallBackListener {
    void onFinish();

    void onAddFragment(BaseFragment fragment);

    void onReplaceFragment(BaseFragment fragment);

    void onBackPress();
}
