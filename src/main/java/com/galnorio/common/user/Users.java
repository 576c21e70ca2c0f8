/*
 * Wraps a Gson-mapped response: a success flag, one UserInfo block and a list of User entries,
 * each read under the JSON key named in its annotation.
 */
package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Users {
    @Expose
    @SerializedName("isSuccessfull")
    private boolean isSuccessfull;

    @Expose
    @SerializedName("userInfo")
    private UserInfo userInfo;

    /**
     * Starts as an empty list, so a response without a users key still gives getUsers a list to
     * iterate.
     */
    @Expose
    @SerializedName("users")
    private List<User> users = new ArrayList<>();

    public boolean getIsSuccessfull(){return this.isSuccessfull;}
    public UserInfo getUserInfo(){return this.userInfo;}
    public List<User> getUsers(){return users;}

    public void setIsSuccessfull(boolean isSuccessfull){this.isSuccessfull = isSuccessfull;}
    public void setUserInfo(UserInfo userInfo){this.userInfo = userInfo;}
    public void setUsers(List<User> users){this.users = users;}
}
