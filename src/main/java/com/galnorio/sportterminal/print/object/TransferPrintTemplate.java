/*
 * Transfer ticket template holding a single entity list from the JSON key content, which
 * PrintHelper sorts by vertical position before wrapping it in a new instance.
 */
package com.galnorio.sportterminal.print.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransferPrintTemplate {

    @SerializedName("content")
    private List<PrintEntity> contentEntityList;

    public TransferPrintTemplate(List<PrintEntity> contentEntityList) {
        this.contentEntityList = contentEntityList;
    }

    public List<PrintEntity> getContentEntityList() {
        return contentEntityList;
    }

    public void setContentEntityList(List<PrintEntity> contentEntityList) {
        this.contentEntityList = contentEntityList;
    }
}
