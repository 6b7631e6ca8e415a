/*
 * Drives the floating menu inside the game window: the icon and the open bar are found among the
 * views the window manager shadow records, touches are dispatched to the icon directly, and
 * idleFor advances the main looper's clock so the snap and slide-out timers run. Each test logs
 * in, then showMenu clears the fast-click guard, creates and shows the menu with switched as its
 * callback, and records the icon view. A tap opens the bar, a popup decor view, whose items start
 * float pages that are checked through started; server config changes are undone in finally.
 */
package com.evrovan.game.sdk;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.evrovan.game.sdk.core.FloatMenu;
import com.evrovan.game.sdk.views.FloatMenuView;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.stub.StandInServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatMenuJobTest extends SdkTestSupport {
    /**
     * Receives the user from an account switch, since it is the callback passed to
     * createFloatMenu.
     */
    private final Answer switched = new Answer();

    @Test
    public void menuShowsAtStartPlaceOpensItsPagesAndSwitchesAccount() throws Exception {
        // With this config the test expects the welfare and news items to be hidden.
        StandInServer.setConfig("{\"floatHide\":{\"hideChannel\":\"2,5\"}}");
        try {
            logInNewPlayer("floater1");
            FloatMenu menu = showMenu();
            assertTrue(menu.isShowing());
            // The icon first shows at x 0, y 100.
            assertEquals(0, place().x);
            assertEquals(100, place().y);

            tap();
            assertEquals("the bar opens beside the icon", place().y, ((WindowManager.LayoutParams) bar().getLayoutParams()).y);
            // Every item but the two hidden by the config must be visible.
            for (String item : new String[]{"welfare", "news", "user_tv", "qa", "activity", "new_game", "paySvip"}) {
                boolean hidden = item.equals("welfare") || item.equals("news");
                assertEquals(item, hidden ? View.GONE : View.VISIBLE, find(bar(), "sogou_game_sdk_float_menu_" + item).getVisibility());
            }
            find(bar(), "sogou_game_sdk_float_menu_activity").performClick();
            SogouFloatActivity page = started(SogouFloatActivity.class);
            assertEquals("活动大厅", ((TextView) view(page, "sogou_game_sdk_float_title")).getText().toString());
            // The page loads the activity address with the from query appended.
            assertTrue(shadowOf((WebView) view(page, "sogou_game_sdk_float_webview")).getLastLoadedUrl().endsWith("h5/activity?from=xuanfuchuang"));

            find(bar(), "sogou_game_sdk_float_menu_user_tv").performClick();
            SogouFloatActivity userCentre = started(SogouFloatActivity.class);
            assertEquals("账号：floater1", ((TextView) view(userCentre, "sogou_game_sdk_float_user_name")).getText().toString());
            // Switch opens the login screen; registering floater2 there must reach switched with
            // the new user.
            click(userCentre, "sogou_game_sdk_float_user_switch");
            register(started(SogouNormalLoginActivity.class), "floater2");
            await(answered(switched));
            assertEquals("floater2", switched.user.getUserName());

            menu.hide();
            // hide and release must take the icon out of the window, and show must put it back.
            assertFalse(menu.isShowing() || windowViews().contains(icon));
            menu.show();
            assertTrue(menu.isShowing() && windowViews().contains(icon));
            menu.release();
            assertFalse(menu.isShowing() || windowViews().contains(icon));
        } finally {
            StandInServer.setConfig(null);
        }
    }

    @Test
    public void redDotGoesOnceTheUserCentreAuthsAndBindsAndNewGameDotOnceVisited() throws Exception {
        logInNewPlayer("floater3");
        showMenu();
        // A new player starts with the red dot on both the icon and the bar.
        assertEquals(View.VISIBLE, find(icon, "sogou_game_sdk_news_iv").getVisibility());
        tap();
        assertEquals(View.VISIBLE, find(bar(), "sogou_game_sdk_news_iv").getVisibility());
        assertEquals(View.VISIBLE, find(bar(), "sogou_game_sdk_news_game_iv").getVisibility());
        find(bar(), "sogou_game_sdk_float_menu_new_game").performClick();
        assertEquals("新游力荐", ((TextView) view(started(SogouFloatActivity.class), "sogou_game_sdk_float_title")).getText().toString());
        // Two taps close and reopen the bar, so the bar is rebuilt with the current dot state.
        reopenBar();
        assertEquals(View.GONE, find(bar(), "sogou_game_sdk_news_game_iv").getVisibility());

        find(bar(), "sogou_game_sdk_float_menu_user_tv").performClick();
        final SogouFloatActivity userCentre = started(SogouFloatActivity.class);
        awaitText(userCentre, "sogou_game_sdk_float_user_message", "请尽快完成实名认证");
        type(userCentre, "sogou_game_sdk_float_user_mobile", "13900000003");
        click(userCentre, "sogou_game_sdk_float_user_send_code");
        // The test server records the SMS code it sent, so the test polls for it and types it in.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.smsCode("13900000003") != null;
            }
        });
        type(userCentre, "sogou_game_sdk_float_user_code", StandInServer.smsCode("13900000003"));
        click(userCentre, "sogou_game_sdk_float_user_bind");
        awaitText(userCentre, "sogou_game_sdk_float_user_phone", "绑定手机：13900000003");
        reopenBar();
        // Binding a phone alone does not clear the dot; real-name auth is still due.
        assertEquals("bound but not authed", View.VISIBLE, find(icon, "sogou_game_sdk_news_iv").getVisibility());

        click(userCentre, "sogou_game_sdk_float_user_realname");
        RealNameActivity realName = started(RealNameActivity.class);
        click(realName, "sogou_game_sdk_btn_ok");
        type(realName, "realname_name", "张三");
        type(realName, "realname_cert_num", "110101199001011234");
        click(realName, "realname_submit");
        awaitText(userCentre, "sogou_game_sdk_float_user_authed", "实名认证：已认证");
        // Once authed, the prompt text empties and the bind section is hidden.
        awaitText(userCentre, "sogou_game_sdk_float_user_message", "");
        assertEquals(View.GONE, view(userCentre, "sogou_game_sdk_float_user_bind_layout").getVisibility());
        reopenBar();
        // Both dots are gone after bind and auth.
        assertEquals(View.GONE, find(icon, "sogou_game_sdk_news_iv").getVisibility());
        assertEquals(View.GONE, find(bar(), "sogou_game_sdk_news_iv").getVisibility());
    }

    @Test
    public void dragSnapsToTheNearerEdgeIsKeptForTheNextShowAndIconSlidesOutAfterFiveSeconds() throws Exception {
        logInNewPlayer("floater4");
        FloatMenu menu = showMenu();
        int width = icon.getWidth();
        int screen = game.getWindowManager().getDefaultDisplay().getWidth();
        idleFor(5000);
        // After 5 s idle the icon slides two thirds off the left edge; width 150 gives -150/3*2 =
        // -100, with the division done first.
        assertEquals(-width / 3 * 2, place().x);

        // A drop right of the middle snaps to the right edge, and y ends as 295 because the drag's
        // down point was 5 pixels into the icon.
        drag(screen / 2 + 10, 300);
        assertEquals(screen - width, place().x);
        assertEquals(300 - 5, place().y);
        idleFor(5000);
        // On the right edge the slide-out leaves one third showing, at screen - width/3.
        assertEquals(screen - width / 3, place().x);

        menu.release();
        // A new menu starts where the last one was left.
        showMenu();
        assertEquals(screen - width, place().x);
        assertEquals(300 - 5, place().y);
        // A drop ten pixels left of screen/2 - width/2 snaps to the left edge.
        drag(screen / 2 - width / 2 - 10, 200);
        assertEquals(0, place().x);

        // The icon view is released while the bar is open, then two taps must still open the bar
        // again.
        tap();
        ((FloatMenuView) icon).release();
        tap();
        tap();
        assertNotNull("a menu released while open opens again", bar());
    }

    /**
     * Set by showMenu and used by every touch and place lookup.
     */
    private View icon;

    private FloatMenu showMenu() throws Exception {
        // The fast-click guard keeps the last tap's clock time in a static, while each test's clock starts anew.
        Field lastClick = GameUtils.class.getDeclaredField("sLastClickTime");
        // Setting the static to -1 means the first tap of each test is never taken as a fast
        // second click.
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        FloatMenu menu = SogouGamePlatform.getInstance().createFloatMenu(game, switched, true);
        menu.show();
        // Runs the tasks that show posted, so the views are in the window before the scan.
        idleFor(0);
        // If several icons are attached, the last one in the list wins.
        for (View v : windowViews()) {
            if (v instanceof FloatMenuView) {
                icon = v;
            }
        }
        return menu;
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private View bar() {
        View bar = null;
        for (View v : windowViews()) {
            // The popup's decor class is not public, so it is matched by class name; the last
            // match wins.
            if (v.getClass().getName().endsWith("PopupDecorView")) {
                bar = v;
            }
        }
        return bar;
    }

    private WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    private View find(View root, String id) {
        return root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are the same now; coordinates are relative to the icon view.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A touch that ends where it began; the next one comes after the fast-click guard. */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        idleFor(600);
    }

    private void reopenBar() {
        tap();
        tap();
    }

    private void drag(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idleFor(600);
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void awaitText(final Activity screen, final String id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) view(screen, id)).getText().toString());
            }
        });
    }
}
