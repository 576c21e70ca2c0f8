/*
 * FastGame is a Realm-stored record of one game, keyed by id, holding a name, a description, a
 * type id, a whole-number ticket price and the currency id and code. It has only a no-argument
 * constructor and plain getters and setters, with no checks or derived values.
 */
package com.galnorio.common.model.instantWin;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FastGame extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long currencyId;
    private String name;
    private String currencyCode;
    private String description;
    private Integer typeId;
    private Integer ticketPrice;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public FastGame() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(Integer ticketPrice) {
        this.ticketPrice = ticketPrice;
    }
}
