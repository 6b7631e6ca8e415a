/*
 * Base for the SDK's fragments. It remembers the context it was attached to and lets a fragment
 * reach its host Activity through an interface the host implements, such as CallBackListener.
 */
package com.evrovan.game.common.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Fragment shown in a BaseTransparentActivity.
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * The host activity as T, or null when it is not one.
     */
    public <T> T getActivityCallback(Class<T> callbackClass) {
        Activity activity = getActivity();
        // Before attachment getActivity is null, and isInstance(null) is false, so the result is
        // null then too.
        return callbackClass.isInstance(activity) ? callbackClass.cast(activity) : null;
    }
}
