// Stand-in for the payment SDK's payment kinds (PayType).
package unnamed;

public enum PayType {
    AliPay
}
