/*
 * Stand-in for the ChinaUMS unified pay plugin (UnionPay), a billing service that is not here: every pay
 * request is answered unpaid (1000, cancelled). Only a test's own call to setNextResult gives another answer,
 * for the next request alone.
 */
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin instance = new UnifyPayPlugin();
    private UnifyPayListener listener;
    private String nextResult;

    public static UnifyPayPlugin getInstance(Context context) {
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void setNextResult(String resultCode) {
        nextResult = resultCode;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        String resultCode = nextResult == null ? "1000" : nextResult;
        nextResult = null;
        // Answers synchronously inside sendPayRequest; the real plugin answers after the pay app
        // returns.
        listener.onResult(resultCode, "channel " + request.payChannel);
    }
}
