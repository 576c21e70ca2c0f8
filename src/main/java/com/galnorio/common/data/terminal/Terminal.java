package com.galnorio.common.data.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the terminal, as sent under "terminal" by the terminal status request. A null
 * registrationTime means the terminal is not registered yet.
 */
public class Terminal {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Kept as the raw server string; null means not registered, so check for null before parsing.
     */
    @SerializedName("registrationTime")
    @Expose
    private String registrationTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }
}
