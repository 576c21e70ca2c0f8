/*
 * Pairs the text style for an entity's name with the style for its value, read from the JSON keys
 * nameStyle and valueStyle.
 */
package com.galnorio.sportterminal.print.object;

import com.google.gson.annotations.SerializedName;

public class StyleOption {

    @SerializedName("nameStyle")
    private TextStyle nameStyle;
    @SerializedName("valueStyle")
    private TextStyle valueStyle;

    public StyleOption(TextStyle nameStyle, TextStyle valueStyle) {
        this.nameStyle = nameStyle;
        this.valueStyle = valueStyle;
    }

    /**
     * May be null when the template gives no style, since TextStyle defaults only apply once an
     * instance exists.
     */
    public TextStyle getNameStyle() {
        return nameStyle;
    }

    public TextStyle getValueStyle() {
        return valueStyle;
    }

    public void setNameStyle(TextStyle nameStyle) {
        this.nameStyle = nameStyle;
    }

    public void setValueStyle(TextStyle valueStyle) {
        this.valueStyle = valueStyle;
    }
}
