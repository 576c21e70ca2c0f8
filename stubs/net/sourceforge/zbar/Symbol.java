package net.sourceforge.zbar;

/** Stand-in for ZBar's decoded symbol (a native library, on no reached registry). */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
