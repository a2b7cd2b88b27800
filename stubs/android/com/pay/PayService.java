package com.pay;

import android.app.Activity;

/**
 * Stand-in for the payment service (billing is not rebuilt here). It takes no money and answers
 * "not paid"; only a test's own call to setAnswerForTest may make it answer "paid".
 */
public class PayService {
    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean answer;

    /** For tests only: the answer the next payments get. */
    public static void setAnswerForTest(boolean paid) {
        answer = paid;
    }

    public static void pay(Activity activity, String orderNo, String amount, Callback callback) {
        callback.onResult(answer);
    }
}
