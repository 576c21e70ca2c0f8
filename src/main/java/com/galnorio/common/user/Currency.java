package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the account's currency, read by name.
 */
public class Currency {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
