package app.data;

/**
 * The amounts are boxed and may be null.
 */
public final class TerminalInfo {
    public final Integer maxAmount;
    public final Integer minAmount;
    public final String title;
    public final String paymentMethod;

    public TerminalInfo(String title, String paymentMethod, Integer minAmount, Integer maxAmount) {
        this.title = title;
        this.paymentMethod = paymentMethod;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }
}
