/*
 * Immutable record pairing a key and label with Integer minimum and maximum amounts; because they
 * are boxed, either bound can be null.
 */
package app.data;

public final class TerminalInfo {
    public final Integer maxAmount;
    public final Integer minAmount;
    public final String key;
    public final String label;

    public TerminalInfo(String key, String label, Integer minAmount, Integer maxAmount) {
        this.key = key;
        this.label = label;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }
}
