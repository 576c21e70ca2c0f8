package util;

/**
 * Stand-in for the device SDK's value hook (the vendor's own class, not in the tree): PrinterImpl
 * hands it the font that it is about to make bold. It keeps nothing.
 */
public final class ValueObserver {
    private ValueObserver() {
    }

    public static void observe(Object value) {
    }
}
