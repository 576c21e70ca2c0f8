/*
 * Gson model pairing a string code with an int level. A missing permissionLevel deserializes to 0
 * and a missing codeAttribute to null.
 */
package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Permission {

    @SerializedName("codeAttribute")
    @Expose
    private String codeAttribute;
    @SerializedName("permissionLevel")
    @Expose
    private int permissionLevel;

    public String getCodeAttribute() {
        return codeAttribute;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setCodeAttribute(String codeAttribute) {
        this.codeAttribute = codeAttribute;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

}
