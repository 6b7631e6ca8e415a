/*
 * Tests the real-name dialog activity in two ways. First it runs inside a one-click login whose
 * account StandInServer holds to a type 4 policy, going from the prompt through the form to an
 * authed user. Then it starts the dialog straight from beans to see which code each button answers
 * through the callback. The first test changes StandInServer's shared config and policy and
 * restores both in a finally block, so later tests do not inherit them.
 */
package com.evrovan.game.user;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.stub.StandInServer;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends SdkTestSupport {

    /** Logs in by one-click (SIM present, config on); the server asks for the real name, which the form sends. */
    @Test
    public void oneClickLoginAsksForTheRealNameAndCompletesAuthedAfterTheForm() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        StandInServer.setConfig("{\"oneKeyLogin\":true}");
        // cloudControl answers this policy only while the account is not authed, so it stops
        // applying once the form has been accepted.
        StandInServer.setRealNamePolicy(4, 1, "实名认证", "请先完成实名认证");
        try {
            final Answer answer = new Answer();
            SogouGamePlatform.getInstance().login(game, answer);
            RealNameActivity dialog = started(RealNameActivity.class);
            assertEquals("实名认证", text(dialog, "sogou_game_sdk_tv_title"));
            assertEquals("请先完成实名认证", text(dialog, "sogou_game_sdk_tv_context"));
            assertEquals("去填写", text(dialog, "sogou_game_sdk_btn_ok"));
            // For this type the OK button opens the form inside the same dialog instead of closing
            // it.
            click(dialog, "sogou_game_sdk_btn_ok");

            type(dialog, "realname_name", "张三");
            type(dialog, "realname_cert_num", "1101");
            click(dialog, "realname_submit");
            // A four-digit number is refused with the id-number message and the login stays
            // unanswered; StandInServer's authInfo likewise refuses any number that is not 18
            // characters long.
            awaitText(dialog, "realname_error", "请输入正确的身份证号");
            assertFalse(answer.answered());

            type(dialog, "realname_cert_num", "110101199001011234");
            click(dialog, "realname_submit");
            await(answered(answer));
            // One-click accounts are created with userType 6 in StandInServer; failMsg is the
            // assertion message.
            assertEquals(answer.failMsg, 6, answer.user.getUserType());
            assertTrue(answer.user.isAuthed());
            assertTrue(dialog.isFinishing());
            // Index 1 is the second authInfo request, the one carrying the 18-digit number.
            Map<String, String> sent = StandInServer.requests("/api/v2/user/authInfo").get(1);
            assertEquals("张三", sent.get("realName"));
            assertEquals(String.valueOf(answer.user.getUserId()), sent.get("userId"));
        } finally {
            StandInServer.setConfig(null);
            StandInServer.setRealNamePolicy(0, 0, null, null);
        }
    }

    /** The dialog's own buttons answer per type and closeType. */
    @Test
    public void typesAndCloseTypesAnswerTheirOwnCodes() {
        // Each call to show() starts a new dialog with a new Result, so every code read below
        // belongs to one dialog only.
        Result skip = show(new RealNameBean(1, "内容", "标题", 4));
        click(skip.dialog, "sogou_game_sdk_tv_skip");
        // Codes come back through realNameFail as strings, so "-2" is compared as text.
        assertEquals("-2", skip.code);

        Result notice = show(new RealNameBean(1, "内容", "防沉迷", 2));
        assertEquals(View.GONE, view(notice.dialog, "switch_account").getVisibility());
        assertEquals("确定", text(notice.dialog, "sogou_game_sdk_btn_ok"));
        click(notice.dialog, "sogou_game_sdk_btn_ok");
        assertEquals("-1", notice.code);
        assertTrue(notice.dialog.isFinishing());

        // two dialogs up at once: each answers by its own type
        Result form = show(new RealNameBean(1, "内容", "实名认证", 4));
        show(new RealNameBean(1, "内容", "防沉迷", 3));
        click(form.dialog, "sogou_game_sdk_btn_ok");
        // OK on the form-type dialog keeps it open and shows the name field, even though a type 3
        // dialog was started after it.
        assertFalse(form.dialog.isFinishing());
        assertNotNull(view(form.dialog, "realname_name"));

        Result migrate = show(new RealNameBean(1, "内容", "账号迁移", 7));
        assertEquals("账号迁移", text(migrate.dialog, "sogou_game_sdk_migration_tv_title"));
        click(migrate.dialog, "sogou_game_sdk_migration_btn_ok");
        // The migration dialog uses its own title and button views and answers 1 through
        // realNameFail.
        assertEquals("1", migrate.code);
    }

    /**
     * Starts the dialog through the static realName entry point with the Result as callback, then
     * fetches the started activity so its buttons can be pressed.
     */
    private Result show(RealNameBean bean) {
        Result result = new Result();
        RealNameActivity.realName(app, result, bean);
        result.dialog = started(RealNameActivity.class);
        return result;
    }

    private static String text(RealNameActivity dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /**
     * Polls until the view's text equals the expected message.
     */
    private static void awaitText(final RealNameActivity dialog, final String id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(dialog, id));
            }
        });
    }

    /**
     * Holds the last answer as a string, "success" on success or else the fail code, so one field
     * serves both callbacks; it stays null until a button answers.
     */
    static class Result implements RealNameCallback {
        RealNameActivity dialog;
        String code;

        @Override
        public void realNameSuccess() {
            code = "success";
        }

        @Override
        public void realNameFail(int code, String msg) {
            this.code = String.valueOf(code);
        }
    }
}
