/*
 * Ticket template with header and footer entity lists read from the JSON keys header and footer.
 * PrintHelper sorts both lists in place and wraps them in a new instance.
 */
package com.galnorio.sportterminal.print.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductPrintTemplate {

    @SerializedName("header")
    private List<PrintEntity> headerEntityList;
    @SerializedName("footer")
    private List<PrintEntity> footerEntityList;

    public ProductPrintTemplate(List<PrintEntity> headerEntityList, List<PrintEntity> footerEntityList) {
        this.headerEntityList = headerEntityList;
        this.footerEntityList = footerEntityList;
    }

    public List<PrintEntity> getFooterEntityList() {
        return footerEntityList;
    }

    /**
     * Returns the live list, so sorting it changes the template's own order.
     */
    public List<PrintEntity> getHeaderEntityList() {
        return headerEntityList;
    }

    public void setFooterEntityList(List<PrintEntity> footerEntityList) {
        this.footerEntityList = footerEntityList;
    }

    public void setHeaderEntityList(List<PrintEntity> headerEntityList) {
        this.headerEntityList = headerEntityList;
    }
}
