/* Stand-in for the TrPay payment SDK's result listener (com.base.bj.paysdk.listener). */
package com.base.bj.paysdk.listener;

import android.content.Context;

public interface PayResultListener {
    void onPayFinish(Context context, String transactionId, int resultCode, String resultMessage,
                     int optCode, Long actualAmount, String payChannel);
}
