/*
 * Runs one QR payment inside the cloud pay screen. onCreateView inflates the layout and places the
 * order at once. The order answer supplies orderId and the text to encode, which becomes a
 * black-and-white bitmap, and then the first status check is scheduled on the main-thread handler.
 * Each check either reports paySuccess or schedules the next one, so the loop stops on payment,
 * when an answer lands after the fragment is detached, or when onDestroyView removes the pending
 * task. The close button only asks the hosting screen to go back.
 */
package com.evrovan.game.pay.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SoHandler;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.listener.QrCodePayCallback;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import retrofit2.Call;

/**
 * The cloud's QR payment: places the order for the channel (71 Alipay, 72 WeChat), shows the
 * server's qrCode as a QR picture and asks getPayStatus every few
 * seconds until the order is paid or the fragment is gone.
 */
public class QrCodePayFragment extends BasePayFragment implements View.OnClickListener {

    /**
     * Milliseconds, as postDelayed takes them, between one answer and the next check. Checks never
     * overlap, because each is posted only after the previous answer arrives.
     */
    private static final long POLL_INTERVAL = 3000;

    /**
     * 71 selects the Alipay route and title; any other value is treated as WeChat.
     */
    private int mChannel;
    private QrCodePayCallback mQrCodePayCallback;
    private ImageView qrCodeIv;
    /**
     * Set from the order answer before polling starts; pollPayStatus sends it with every check.
     */
    private String mOrderId;

    /**
     * Kept in a field so onDestroyView can remove this same instance from the handler.
     */
    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            pollPayStatus();
        }
    };

    public static QrCodePayFragment newInstance(PayParam payParam, int channel) {
        Bundle args = payArgs(payParam);
        args.putInt("channel", channel);
        QrCodePayFragment fragment = new QrCodePayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannel = getArguments().getInt("channel");
        // The hosting activity supplies onBack for the close button.
        mQrCodePayCallback = getActivityCallback(QrCodePayCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_pay_qrcode"), container, false);
        ((TextView) v.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_qr_title"))).setText(mChannel == 71 ? "请使用支付宝扫码支付" : "请使用微信扫码支付");
        qrCodeIv = v.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_qr_code"));
        v.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_qr_close")).setOnClickListener(this);
        // The order is placed from onCreateView, so a recreated view places a fresh order.
        placeOrder();
        return v;
    }

    private void placeOrder() {
        // Both routes take the same arguments, with amount sent as the whole-yuan int that
        // PayParam holds.
        Call<JsonDataBaseResponse<Object>> call = mChannel == 71
                ? mService.aliQrCodePay(mPayParam.amount, mPayParam.appData, mPayParam.productName, mUserInfo.getSessionKey(), mUserInfo.getSgid(), GameSDKConfigs.sid, mUserInfo.getUserId())
                : mService.wxQrCodePay(mPayParam.amount, mPayParam.appData, mPayParam.productName, mUserInfo.getSessionKey(), mUserInfo.getSgid(), GameSDKConfigs.sid, mUserInfo.getUserId());
        call.enqueue(new PayStep() {
            @Override
            void onOk(Object data) {
                JsonObject json = PayUtil.toJson(data);
                // Saved before drawing, so polling has the id even when encoding fails.
                mOrderId = json.get("orderId").getAsString();
                try {
                    // If encoding throws WriterException, the image stays blank, but polling still
                    // starts.
                    qrCodeIv.setImageBitmap(qrBitmap(json.get("qrCode").getAsString()));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // The first check runs one interval after the code is shown.
                SoHandler.getInstance().postDelayed(mPollTask, POLL_INTERVAL);
            }
        });
    }

    private static Bitmap qrBitmap(String code) throws WriterException {
        // The width and height are read back from the matrix and are not assumed to be 300,
        // because the writer returns a larger matrix when the code needs more room.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: pixel (x, y) goes to y*width+x, so x=5, y=2 in a 300-wide
                // matrix lands at 605.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the opaque black and white values exactly.
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Unpaid or no answer asks again later; only a paid order ends the polling with success.
     */
    private void pollPayStatus() {
        // Each check posts at most one follow-up, so only one task is pending at a time.
        payStatus(mOrderId).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> response) {
                if (!isAdded()) {
                    return;
                }
                // A null answer, a non-zero code or an unpaid status all count as not yet paid;
                // unlike PayStep, none of these calls payFail.
                if (response != null && response.getCode() == 0 && isPaid(response.getData())) {
                    // Success posts no further check, which ends the loop.
                    mPayCallback.paySuccess(mOrderId);
                } else {
                    SoHandler.getInstance().postDelayed(mPollTask, POLL_INTERVAL);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request tries again after the same interval, with no limit on attempts.
                if (isAdded()) {
                    SoHandler.getInstance().postDelayed(mPollTask, POLL_INTERVAL);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        mQrCodePayCallback.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a pending check so no new request starts from it; a request already in flight is
        // not cancelled here.
        SoHandler.getInstance().removeCallbacks(mPollTask);
    }
}
