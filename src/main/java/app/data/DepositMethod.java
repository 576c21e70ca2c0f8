package app.data;

/**
 * A deposit payment method from the terminal settings: its name, its code and the amount bounds.
 * The maximum may be null, meaning no upper bound.
 */
public final class DepositMethod {
    public final String title;
    public final String paymentMethod;
    public final Integer minAmount;
    public final Integer maxAmount;

    public DepositMethod(String title, String paymentMethod, Integer minAmount, Integer maxAmount) {
        this.title = title;
        this.paymentMethod = paymentMethod;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }
}
