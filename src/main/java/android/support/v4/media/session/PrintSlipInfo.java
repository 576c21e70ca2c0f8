package android.support.v4.media.session;

/**
 * The app's print-slip holder for a deposit or withdraw (R8 moved it into this package). slipType
 * is the slip type; b, c and d hold the amount, code and ids that the deposit and the withdraw
 * dialogs each set in their own types.
 */
public final class PrintSlipInfo {
    /**
     * Fixed when the slip is made; b, c and d are filled in later by the dialog that builds it.
     */
    public final int slipType;
    /**
     * Typed Object so each dialog can store its own types, which readers must cast back.
     */
    public Object b;
    public Object c;
    public Object d;

    public PrintSlipInfo(int slipType) {
        this.slipType = slipType;
    }
}
