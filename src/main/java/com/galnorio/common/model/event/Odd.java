/*
 * Odd is a Realm-stored record of one odd, holding an id, a bet id, a name, a line, current and
 * old prices, row and column positions, a status and a shortcut. setPrice reformats short prices
 * before storing them. setOrder builds a combined order number from the row and column, so it must
 * be called after setOrderRow and setOrderCol. Equality and hash code depend on the id alone.
 */
package com.galnorio.common.model.event;

import io.realm.RealmObject;

import java.util.Locale;
import java.util.Objects;

public class Odd extends RealmObject {

    private String id;

    private long betId;
    private String n;
    private String l;
    private String p;
    private String oldPrice;
    private Integer order;
    private Integer oc;
    private Integer or;
    private int s;
    private String sc;

    /**
     * betId starts at -1 rather than Java's default 0, and keeps that value until setBetId is
     * called.
     */
    public Odd() {
        betId = -1;
    }

    // Joins the row (when non-zero) and the column into one order number
    public void setOrder() {
        String order = "";
        // The row goes in front only when it is non-null and non-zero. For example, row 2 with
        // column 5 gives "25" and then 25, row 0 with column 5 gives 5, and row 1 with column 10
        // gives 110.
        if (or != null && or != 0) order = or + "";
        if (oc != null) order += oc;
        // If both row and column are null, order keeps its previous value. parseInt throws
        // NumberFormatException if the joined digits exceed the int range.
        if (!order.isEmpty()) this.order = Integer.parseInt(order);
    }

    // Prices shorter than three characters are shown with two decimals
    public void setPrice(String price) {
        if (price != null && !price.isEmpty()) {
            if (price.length() < 3) {
                try {
                    double priceValue = Double.parseDouble(price.trim());
                    // Locale.US keeps a dot as the decimal separator, so "5" becomes "5.00"
                    // whatever the device locale is.
                    this.p = String.format(Locale.US, "%.2f", priceValue);
                } catch (NumberFormatException e) {
                    // Short text that cannot be parsed, such as "ab", is stored unchanged.
                    this.p = price;
                }
            } else this.p = price;
        } else this.p = price;
    }

    public long getBetId() {
        return betId;
    }

    public void setBetId(long betId) {
        this.betId = betId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLine() {
        return l;
    }

    public void setLine(String line) {
        this.l = line;
    }

    public String getName() {
        return n;
    }

    public void setName(String name) {
        this.n = name;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getOrderCol() {
        return oc;
    }

    public void setOrderCol(Integer orderCol) {
        this.oc = orderCol;
    }

    public Integer getOrderRow() {
        return or;
    }

    public void setOrderRow(Integer orderRow) {
        this.or = orderRow;
    }

    public String getPrice() {
        return p;
    }

    public String getShortcut() {
        return sc;
    }

    public void setShortcut(String shortcut) {
        this.sc = shortcut;
    }

    public int getStatus() {
        return s;
    }

    public void setStatus(int status) {
        this.s = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Odd odd = (Odd) o;
        // Two odds whose ids are both null compare equal.
        return Objects.equals(getId(), odd.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
