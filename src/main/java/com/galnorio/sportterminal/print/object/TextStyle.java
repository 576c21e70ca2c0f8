/*
 * Font size and boldness for one piece of printed text, with getters that fill in MEDIUM and not
 * bold when the JSON leaves a field out.
 */
package com.galnorio.sportterminal.print.object;

import com.google.gson.annotations.SerializedName;

public class TextStyle {

    @SerializedName("textSize")
    private String textSize;
    /**
     * Boxed, so an absent key stays null and isBold can tell it apart from false.
     */
    @SerializedName("isBold")
    private Boolean isBold;

    public TextStyle(String textSize, Boolean isBold) {
        this.textSize = textSize;
        this.isBold = isBold;
    }

    public Boolean isBold() {
        return isBold != null ? isBold : Boolean.FALSE;
    }

    public String getTextSize() {
        return textSize != null ? textSize : "MEDIUM";
    }

    public void setBold(Boolean bold) {
        isBold = bold;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }
}
