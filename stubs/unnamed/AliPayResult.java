// Stand-in for the payment SDK's Alipay result (AliPayResult).
package unnamed;

public class AliPayResult extends PayResult {

    public AliPayResult(String status) {
        super(status);
    }

    @Override
    public String toString() {
        return "alipay " + super.toString();
    }
}
