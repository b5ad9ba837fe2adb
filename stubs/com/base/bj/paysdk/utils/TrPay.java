/*
 * Stand-in for the TrPay payment SDK (com.base.bj.paysdk.utils.TrPay), a billing service that is
 * not rebuilt: no payment can be made here, so every order answers unpaid through the listener,
 * with the fail result code and a message.
 */
package com.base.bj.paysdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.bj.paysdk.domain.TrPayResult;
import com.base.bj.paysdk.listener.PayResultListener;

public class TrPay {

    private final Context context;

    private TrPay(Context context) {
        this.context = context;
    }

    public static TrPay getInstance(Context context) {
        return new TrPay(context);
    }

    public void callWxPay(String tradeName, String outTradeNo, final Long amount, String backParams,
                          String notifyUrl, String userId, final PayResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFinish(context, null, TrPayResult.RESULT_CODE_FAIL.getId(),
                        "支付未完成：此环境没有支付服务", 0, 0L, "WeChatPay");
            }
        });
    }
}
