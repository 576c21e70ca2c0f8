package app.data;

import java.util.Date;

/** Told when the sport update service finds no new data, and of the current product's last update. */
public interface EventInitListener {
    void alertNoUpdate();

    /**
     * Called from AppContext.saveSyncTime only for the product currently shown.
     */
    void lastUpdateTime(Date lastUpdateDate);
}
