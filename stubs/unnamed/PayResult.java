// Stand-in for the payment SDK's result (PayResult): its text is what the app reports to its server.
package unnamed;

public class PayResult {

    private final String status;

    /** status: "paid" or "cancel". */
    public PayResult(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "status=" + status;
    }
}
