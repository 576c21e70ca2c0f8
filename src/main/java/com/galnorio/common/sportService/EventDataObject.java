/*
 * Gson target for the event spec JSON: the keys sportIds and betTypeIds map to string lists.
 * AlarmUpdaterSportService reads getSportIds to build its request, and a key missing from the JSON
 * leaves its list null.
 */
package com.galnorio.common.sportService;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventDataObject {

    @SerializedName("betTypeIds")
    private List<String> betTypeIds;
    @SerializedName("sportIds")
    private List<String> sportIds;

    public EventDataObject(List<String> sportIds, List<String> betTypeIds) {
        this.sportIds = sportIds;
        this.betTypeIds = betTypeIds;
    }

    public List<String> getBetTypeIds() {
        return betTypeIds;
    }

    public List<String> getSportIds() {
        return sportIds;
    }

    public void setBetTypeIds(List<String> betTypeIds) {
        this.betTypeIds = betTypeIds;
    }

    public void setSportIds(List<String> sportIds) {
        this.sportIds = sportIds;
    }

}
