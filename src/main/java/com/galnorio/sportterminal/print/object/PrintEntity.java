/*
 * One printable element of a ticket template, mapped from JSON by Gson through the SerializedName
 * keys. Its value has a French alternative, chosen by the terminal's display language. Template
 * lists of these are ordered by verticalPosition through SortBasedOnPositionComp.
 */
package com.galnorio.sportterminal.print.object;

import com.google.gson.annotations.SerializedName;

import app.data.TerminalSession;

public class PrintEntity {

    @SerializedName("key")
    private String key;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    /**
     * Optional; when it is null, getValue falls back to value.
     */
    @SerializedName("value_fr")
    private String value_fr;
    @SerializedName("verticalPosition")
    private int verticalPosition;
    @SerializedName("horizontalAlignment")
    private String horizontalAlignment;
    @SerializedName("styleOption")
    private StyleOption styleOption;

    public PrintEntity(String key, String type, String value, String value_fr, int verticalPosition, String horizontalAlignment, StyleOption styleOption) {
        this.key = key;
        this.type = type;
        this.value_fr = value_fr;
        this.value = value;
        this.verticalPosition = verticalPosition;
        this.horizontalAlignment = horizontalAlignment;
        this.styleOption = styleOption;
    }

    public String getValue() {
        // Returns value_fr only when the session language is exactly "français" (a case-sensitive
        // match) and value_fr is not null; otherwise it returns value, which may itself be null.
        if(TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 && value_fr != null){
            return value_fr;
        }else{
            return value;
        }

    }

    public String getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public String getKey() {
        return key;
    }

    public StyleOption getStyleOption() {
        return styleOption;
    }

    public String getType() {
        return type;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }

    public void setHorizontalAlignment(String horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyleOption(StyleOption styleOption) {
        this.styleOption = styleOption;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only value changes, so with French active and value_fr set, getValue keeps returning
     * value_fr after this call.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void setVerticalPosition(int verticalPosition) {
        this.verticalPosition = verticalPosition;
    }
}
