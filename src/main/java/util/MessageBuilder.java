package util;

import com.galnorio.common.model.event.Bt;

/**
 * Static helpers of the app. compareBetCode compares a bet type's id, as text, with a bet code,
 * like String.compareTo: 0 when they are the same code.
 */
public final class MessageBuilder {
    public static int compareBetCode(Bt bet, String betCode) {
        return String.valueOf(bet.getId()).compareTo(betCode);
    }
}
