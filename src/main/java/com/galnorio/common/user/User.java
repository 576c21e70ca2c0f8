package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a user.
 */
public class User {
    @Expose
    @SerializedName("permissions")
    private List<Permission> permissions = new ArrayList<>();

    @Expose
    @SerializedName("currentShift")
    private CurrentShift currentShift;

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Is the user allowed to perform an operation.
     * @param p_permissionIdentifier Internal identificator of the permission.
     * @return If the user is allowed to perform the action, then it returns true, else false.
     */
    public boolean hasPermission(String p_permissionIdentifier) {
        // Stays false when no permission matches the identifier, or when the list is empty.
        boolean hasPermission = false;
        for (Permission permission : this.permissions) {
            // Exact, case-sensitive match on the code attribute; a null code attribute here
            // throws.
            if (permission.getCodeAttribute().compareTo(p_permissionIdentifier) == 0) {
                // Only the first matching permission is checked; level 3 or higher grants it.
                hasPermission = permission.getPermissionLevel() >= 3;
                // Later entries with the same code are never looked at, so a duplicate with a
                // higher level does not count.
                break;
            }
        }

        return hasPermission;
    }

    public List<Permission> getPermissions(){
        return this.permissions;
    }

    public CurrentShift getCurrentShift(){
        return  this.currentShift;
    }

    public Data getData(){
        return this.data;
    }

    public void setPermissions(List<Permission> permissions){
        this.permissions = permissions;
    }

    public void setCurrentShift(CurrentShift currentShift){
        this.currentShift = currentShift;
    }

    public void setData(Data data){ this.data = data;}
}
