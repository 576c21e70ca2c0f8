package com.galnorio.common.data.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the terminal's branch, as sent under "branch" by the terminal status request.
 * A missing maxSelection is null.
 */
public class Branch {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Integer, not int, so an absent value stays null; callers that unbox it must check first.
     */
    @SerializedName("maxSelection")
    @Expose
    private Integer maxSelection;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getMaxSelection() {
        return maxSelection;
    }
}
