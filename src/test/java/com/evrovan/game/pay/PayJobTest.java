/*
 * Drives payments from pay() through the pay screen: picking a channel, handing the order to a
 * payment app, the server's order status, the S-coin balance, the payment switch, the windows a
 * pay policy brings up, and the cloud QR code. Screens come from started() and are driven by
 * resource name, and outcomes arrive in a PayAnswer whose await blocks until success or failure.
 * StandInServer settings such as the config and pay policy are reset in finally blocks, because
 * the server is started once per JVM and later tests would otherwise see them.
 */
package com.evrovan.game.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.pay.ui.SogouPayActivity;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.bean.RealNameBean;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.stub.StandInServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayJobTest extends SdkTestSupport {

    @Test
    public void payScreenHandsEachOrderToThePaymentAppAndTheStatusDecides() throws Exception {
        // Logged in first; the account name is shown on the pay screen.
        logInNewPlayer("payer1");
        installPaymentApp();
        // Pairs of button id and the channel value expected in the order handed to the payment
        // app.
        String[][] channels = {{"sogou_game_sdk_pay_alipay", "alipay"}, {"sogou_game_sdk_pay_wechat", "weixin"},
                {"sogou_game_sdk_pay_unionpay", "unionpay"}};
        for (int i = 0; i < channels.length; i++) {
            // Each round makes a new order and opens a new pay screen.
            PayAnswer answer = pay(6);
            ActivityController<SogouPayActivity> screen = startedController(SogouPayActivity.class);
            assertEquals("商品：钻石", text(screen.get(), "sogou_game_sdk_pay_product"));
            assertEquals("金额：6 元", text(screen.get(), "sogou_game_sdk_pay_amount"));
            assertEquals("账号：payer1", text(screen.get(), "sogou_game_sdk_pay_account"));
            click(screen.get(), channels[i][0]);
            // The payment app gets the order as the intent's data string; lastOrderId is the order
            // the server created this round.
            String orderInfo = paymentAppIntent().getDataString();
            String orderId = StandInServer.lastOrderId();
            assertTrue(orderInfo, orderInfo.contains("orderId=" + orderId) && orderInfo.contains("channel=" + channels[i][1])
                    && orderInfo.contains("amount=6"));
            // Only the second round's order is paid, so one round checks success and two check the
            // unpaid answer.
            boolean paid = i == 1;
            if (paid) {
                StandInServer.markPaid(orderId);
            }
            // Pausing and resuming, as on returning from the payment app, makes the screen settle
            // the order; it then finishes either way.
            screen.pause().resume();
            answer.await();
            assertEquals(paid ? orderId : null, answer.orderId);
            // Unpaid rounds fail with -2 and carry no order id.
            assertEquals(paid ? null : Integer.valueOf(-2), answer.code);
            assertTrue(screen.get().isFinishing());
        }

        PayAnswer closed = pay(6);
        SogouPayActivity screen = started(SogouPayActivity.class);
        // Closing without picking a channel fails with -1.
        click(screen, "sogou_game_sdk_pay_close");
        assertEquals(Integer.valueOf(-1), closed.await().code);
    }

    @Test
    public void scoinWithNoBalanceAnswersTheServersRefusal() {
        logInNewPlayer("payer2");
        PayAnswer answer = pay(6);
        final SogouPayActivity screen = started(SogouPayActivity.class);
        // The balance arrives after the screen opens; the wait holds until it reads zero.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, "sogou_game_sdk_pay_scoin_balance").equals("S币余额：0");
            }
        });
        // With no balance the server refuses with 10070, and its message reaches the game
        // unchanged.
        type(screen, "sogou_game_sdk_pay_scoin_pwd", "246810");
        click(screen, "sogou_game_sdk_pay_scoin");
        answer.await();
        assertEquals(Integer.valueOf(10070), answer.code);
        assertEquals("S币余额不足", answer.msg);
    }

    @Test
    public void payOpensNothingWithoutAUserOrWithTheSwitchOff() {
        // No one is logged in yet in this test, so the payment fails with -4.
        PayAnswer noUser = pay(6).await();
        assertEquals(Integer.valueOf(-4), noUser.code);

        // With the switch off in the served config the SDK shows its error toast, answers nothing
        // and opens no screen.
        StandInServer.setConfig("{\"paymentSwitch\":\"0\"}");
        try {
            PayAnswer off = pay(6);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "支付异常~".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertNull(off.code);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Reset in finally so later tests see the default config.
            StandInServer.setConfig(null);
        }
    }

    @Test
    public void anOrderWithARealNameWindowGoesOnOnlyAfterIt() throws Exception {
        logInNewPlayer("payer3");
        installPaymentApp();
        try {
            // Under this policy the window shows the given title, and its OK button ends the
            // payment with -1.
            StandInServer.setPayPolicy(5, 1, "充值限制", "未成年人单笔充值不得超过50元");
            PayAnswer refused = pay(6);
            click(started(SogouPayActivity.class), "sogou_game_sdk_pay_alipay");
            RealNameActivity window = started(RealNameActivity.class);
            assertEquals("充值限制", text(window, "sogou_game_sdk_tv_title_amount"));
            click(window, "sogou_game_sdk_btn_ok_amount");
            assertEquals(Integer.valueOf(-1), refused.await().code);
            // No payment app was opened for the refused order.
            assertNull(shadowOf(app).getNextStartedActivity());

            // Under this policy the window asks for a real name; only after one is submitted does
            // the order go on to the payment app.
            StandInServer.setPayPolicy(6, 1, "实名认证", "支付前请先实名认证");
            pay(6);
            click(started(SogouPayActivity.class), "sogou_game_sdk_pay_wechat");
            window = started(RealNameActivity.class);
            click(window, "sogou_game_sdk_btn_ok");
            type(window, "realname_name", "张三");
            type(window, "realname_cert_num", "110101199001011234");
            click(window, "realname_submit");
            assertTrue(paymentAppIntent().getDataString().contains("orderId=" + StandInServer.lastOrderId()));
        } finally {
            // Reset so later tests pay without any window.
            StandInServer.setPayPolicy(0, 0, null, null);
        }
    }

    @Test
    public void payAmountHandsTheServersCheckToTheGame() {
        logInNewPlayer("payer4");
        StandInServer.setPayPolicy(5, 1, "充值限制", "未成年人单笔充值不得超过50元");
        try {
            final Object[] check = new Object[2];
            // The callback gets the type and bean from the server's check for the amount; a
            // failure puts its message in check[0] instead.
            SogouGamePlatform.getInstance().payAmount(100, new SogouGamePlatform.SDKgetUserCheck() {
                @Override
                public void onGetSuccess(int type, RealNameBean realNameBean) {
                    check[0] = type;
                    check[1] = realNameBean;
                }

                @Override
                public void onGetFail(String e) {
                    check[0] = e;
                }
            });
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return check[0] != null;
                }
            });
            // The type and title are the ones set through setPayPolicy above.
            assertEquals(5, check[0]);
            assertEquals("充值限制", ((RealNameBean) check[1]).getTitle());
        } finally {
            StandInServer.setPayPolicy(0, 0, null, null);
        }
    }

    @Test
    public void inTheCloudTheAlipayButtonShowsTheQrCodeOfTheOrderUntilItIsPaid() throws Exception {
        // Sets the device manufacturer so the pay screen takes the QR layout whose labels are
        // asserted below.
        ShadowBuild.setManufacturer("haima");
        logInNewPlayer("payer5");
        PayAnswer answer = pay(8);
        final SogouPayActivity screen = started(SogouPayActivity.class);
        assertEquals("账号：payer5", text(screen, "qr_code_pay_account"));
        assertEquals("金额：8 元", text(screen, "qr_code_pay_num"));
        click(screen, "qr_code_pay_alipay");
        // The QR image appears only after the order is made; the wait holds until the ImageView
        // exists and has a drawable.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(screen, "sogou_game_sdk_pay_qr_code") != null
                        && ((ImageView) view(screen, "sogou_game_sdk_pay_qr_code")).getDrawable() != null;
            }
        });
        // The bitmap's pixels are decoded with ZXing's QRCodeReader to get the URL the code
        // carries.
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(screen, "sogou_game_sdk_pay_qr_code")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The code's URL is fetched, and the whole body, read as one token through the \\A
        // delimiter, must show amount 8 as unpaid.
        InputStream page = new URL(code).openStream();
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("金额 8，未支付"));
        page.close();

        StandInServer.markPaid(StandInServer.lastOrderId());
        // Advances the main looper by 3 s of virtual time, running work the screen scheduled; once
        // the order is paid it answers with its id.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(StandInServer.lastOrderId(), answer.await().orderId);
    }

    /** A payment app on the device, taking the order info the pay screen hands it. */
    private void installPaymentApp() throws Exception {
        // An activity that resolves the VIEW intent the pay screen starts.
        ComponentName wallet = new ComponentName("com.example.wallet", "com.example.wallet.PayActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(wallet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("");
        pm.addIntentFilterForActivity(wallet, filter);
    }

    private Intent paymentAppIntent() {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Takes the next started intent, whatever it is, and then requires it to be a VIEW
                // intent.
                found[0] = shadowOf(app).getNextStartedActivity();
                return found[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, found[0].getAction());
        return found[0];
    }

    private PayAnswer pay(int amount) {
        PayAnswer answer = new PayAnswer();
        // Product and server are fixed; only the amount varies.
        SogouGamePlatform.getInstance().pay(game, "钻石", amount, "server1", false, answer);
        return answer;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** A PayCallback that keeps what the SDK answered. */
    public static class PayAnswer implements PayCallback {
        /**
         * volatile, since the answer can come on a thread other than the one polling it.
         */
        public volatile String orderId;
        public volatile Integer code;
        public volatile String msg;

        @Override
        public void paySuccess(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void payFail(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Blocks through SdkTestSupport.await until success or failure, then returns itself so
         * tests can read code or orderId straight away.
         */
        public PayAnswer await() {
            SdkTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return orderId != null || code != null;
                }
            });
            return this;
        }
    }
}
