package app.data;

/** Told when the sport update service finds no new data. */
public interface EventInitListener {
    void alertNoUpdate();
}
