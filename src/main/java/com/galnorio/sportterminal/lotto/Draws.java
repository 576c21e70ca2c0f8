/*
 * Wraps the JSON array under the key data as a list of DrawData; getData returns null, not an
 * empty list, when that key is absent.
 */
package com.galnorio.sportterminal.lotto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Draws {
    @SerializedName("data")
    @Expose
    private List<DrawData> data = null;

    public List<DrawData> getData() {
        return data;
    }

    public void setData(List<DrawData> data) {
        this.data = data;
    }

}
