package messages;

/**
 * Stand-in for the device SDK's error reporter (the vendor's own class, not in the tree): the key
 * store's opener hands it the cause of a failed open; it prints it.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static void handle(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
