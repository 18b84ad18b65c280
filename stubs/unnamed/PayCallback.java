// Stand-in for the payment SDK's result callback (PayCallback).
package unnamed;

public interface PayCallback {
    void onPayBack(PayType type, boolean success, PayResult result, PayOrder order);
}
