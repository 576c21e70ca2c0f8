package builder;

import com.dorvovan.oaf.apiv3.card.mifare.M1KeyTypeEnum;

/** Stand-in for the device SDK's Mifare key type mapping (the vendor's own class, not in the tree): the driver's key mode for a key type. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static int convertKeyType(M1KeyTypeEnum keyType) {
        return keyType == M1KeyTypeEnum.KEYTYPE_B ? 0x61 : 0x60;
    }
}
