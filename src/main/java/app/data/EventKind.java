package app.data;

/** The product whose data is being shown or synchronised. */
public enum EventKind {
    /**
     * AppContext.currentKind starts at SPORT; saveSyncTime compares kinds by identity.
     */
    SPORT, JACKPOT, LOTTO, LOTTO_5_90, INSTANT_WIN
}
