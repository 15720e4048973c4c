package com.xmxgame.pay;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for a TV billing SDK (com.xmxgame.pay), which is not served. It takes no payment: a
 * created order is reported created (status 1, with a generated order id), then failed (status 12),
 * both posted to the main looper as the SDK reports them. Only a test's own call to
 * {@link #setPaidForTest(boolean)} makes it report paid (status 11) instead; no app code calls it.
 */
public final class TVPayment {
    /** The time a person spends at the SDK's pay screen before the outcome is reported. */
    static final long PAY_SCREEN_MILLIS = 1000;

    private static Handler sHandler;
    private static boolean sPaidForTest;
    private static int sOrderCount;

    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    private TVPayment() {
    }

    public static void init(Activity activity) {
        sHandler = new Handler(activity.getMainLooper());
    }

    public static void create(final PayInfo info, final Callback callback) {
        info.callbackOrderID = "TV" + System.currentTimeMillis() + "-" + (++sOrderCount);
        final int outcome = sPaidForTest ? 11 : 12;
        sHandler.post(() -> callback.onStatusChanged(1, info));
        sHandler.postDelayed(() -> callback.onStatusChanged(outcome, info), PAY_SCREEN_MILLIS);
    }

    /** Tests only: true makes the orders created afterwards report paid (11) instead of failed (12). */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }
}
