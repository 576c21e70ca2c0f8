/*
 * Mutable holder for a list of candidate applications, a list of application names and a
 * first-select flag. Setters store the given list references and getters return them as stored,
 * without copying.
 */
package com.dorvovan.libpboc.callback;

import java.util.List;

/**
 * 应用信息
 */
public class AppInfo {
    /**
     * Stays false until setIsFirstSelect is called.
     */
    private boolean firstSelect;
    /**
     * Null until setAppInfoList is called, so the getter can return null.
     */
    private List<CandidateAppInfo> appInfoList;
    private List<String> appNameList;

    /**
     * 获取应用信息列表
     *
     * @return
     */
    public List<CandidateAppInfo> getAppInfoList() {
        return appInfoList;
    }

    /**
     * 获取应用名称列表
     *
     * @return
     */
    public List<String> getAppNameList() {
        return appNameList;
    }

    /**
     * 是否首选
     *
     * @return
     */
    public boolean isFirstSelect() {
        return firstSelect;
    }

    /**
     * 设置应用信息列表
     *
     * @param appInfoList
     */
    public void setAppInfoList(List<CandidateAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    /**
     * 设置应用名字列表
     *
     * @param appNameList
     */
    public void setAppNameList(List<String> appNameList) {
        this.appNameList = appNameList;
    }

    /**
     * 设置是否首选
     *
     * @param firstSelect
     */
    public void setIsFirstSelect(boolean firstSelect) {
        this.firstSelect = firstSelect;
    }
}
