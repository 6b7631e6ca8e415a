/*
 * Shows SDK screens as a dimmed window floating over the game. onCreate asks the subclass for
 * width and height fractions, picks the pair for the current orientation and sizes the window from
 * the display in pixels. Fragments are then put into the window's content area with add or
 * replace, optionally on the back stack.
 */
package com.evrovan.game.common.base;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * A floating window over the game that hosts BaseFragments. Subclasses give the window's share of
 * the screen in each orientation.
 */
public abstract class BaseTransparentActivity extends Activity {
    protected String TAG = getClass().getSimpleName();
    protected FragmentManager mFragmentManager;

    public static class WindowScale {
        public float landscapeWidthScale;
        public float landscapeHeightScale;
        public float portraitWidthScale;
        public float portraitHeightScale;
    }

    public abstract void getFloatWindowScale(WindowScale windowScale);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // ahead of super.onCreate and everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mFragmentManager = getFragmentManager();

        // Any fraction the subclass leaves unset stays 0f, which gives a window of zero width or
        // height.
        WindowScale scale = new WindowScale();
        getFloatWindowScale(scale);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Darkens what lies behind the window to half strength. It takes effect only together with
        // FLAG_DIM_BEHIND, set above.
        lp.dimAmount = 0.5f;
        // E.g. a 1080 px wide portrait display with portraitWidthScale 0.9 gives 972 px. The cast
        // drops any fraction.
        lp.width = (int) (dm.widthPixels * (landscape ? scale.landscapeWidthScale : scale.portraitWidthScale));
        lp.height = (int) (dm.heightPixels * (landscape ? scale.landscapeHeightScale : scale.portraitHeightScale));
        window.setAttributes(lp);
    }

    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        // android.R.id.content is the window's root content view, so the fragment fills the
        // floating window.
        commit(mFragmentManager.beginTransaction().add(android.R.id.content, fragment), addToBackStack);
    }

    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        commit(mFragmentManager.beginTransaction().replace(android.R.id.content, fragment), addToBackStack);
    }

    private void commit(FragmentTransaction transaction, boolean addToBackStack) {
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss avoids an exception when this is called after the Activity has saved
        // its state. The cost is that the change is lost if the Activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
