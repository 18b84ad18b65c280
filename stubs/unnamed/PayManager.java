// Stand-in for the payment SDK's entry point (PayManager): takes no money; every payment answers unpaid unless a test's own call makes the next one paid.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class PayManager {

    private static boolean testPaid;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PayManager() {
    }

    public static PayManager create(Activity activity) {
        return new PayManager();
    }

    /** For tests only: the next pay() answers paid. */
    public static synchronized void setTestPaid() {
        testPaid = true;
    }

    private static synchronized boolean takeTestPaid() {
        boolean paid = testPaid;
        testPaid = false;
        return paid;
    }

    /**
     * No payment app is reached: the callback is told, on the main thread, that the order was not
     * paid (the user cancelled).
     */
    public void pay(final PayType type, final PayCallback callback, final PayOrder order) {
        final boolean paid = takeTestPaid();
        Log.i("PayManager", type + " " + order.subject + " (" + order.body + ") " + order.price + ": "
                + (paid ? "paid" : "not paid"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPayBack(type, paid, new AliPayResult(paid ? "paid" : "cancel"), order);
            }
        });
    }

    /** Drops an answer not yet delivered, so a closed screen is not called back. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
