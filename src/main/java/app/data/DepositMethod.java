package app.data;

/**
 * A mobile-money payment method of the payments screen: its name as shown, its code and the
 * amounts it accepts (no maximum when maxAmount is null).
 */
public class DepositMethod {
    public final String title;
    public final String paymentMethod;
    /**
     * Boxed so a missing limit can be null; unboxing it without a check throws.
     */
    public final Integer minAmount;
    public final Integer maxAmount;

    public DepositMethod(String title, String paymentMethod, Integer minAmount, Integer maxAmount) {
        this.title = title;
        this.paymentMethod = paymentMethod;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }
}
