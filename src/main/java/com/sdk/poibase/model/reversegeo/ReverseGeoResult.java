/*
 * Gson-mapped reverse-geocoding response that adds search id, language, city and country fields to
 * the base HTTP result and carries a list of POIs. Its getter stamps the response's search_id onto
 * each POI and its base info, then returns the same list, so callers get POIs that record which
 * search produced them.
 */
package com.sdk.poibase.model.reversegeo;

import com.didi.sdk.util.collection.CollectionUtil;
import com.google.gson.annotations.SerializedName;
import com.sdk.poibase.model.HttpResultBase;
import com.sdk.poibase.model.RpcPoi;

import java.util.ArrayList;

public class ReverseGeoResult extends HttpResultBase {

    @SerializedName("search_id")
    public String search_id;

    @SerializedName("lang")
    public String lang;

    @SerializedName("city_id")
    public int city_id;

    @SerializedName("country_id")
    public int countryId;

    @SerializedName("city")
    public String city_name;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("rgeo_result")
    public ArrayList<RpcPoi> rego_result;

    /**
     * Mutates the list elements in place on every call and returns the field itself; a null or
     * empty list is returned unchanged.
     */
    public ArrayList<RpcPoi> getRegoResutl() {

        if (CollectionUtil.isEmpty(rego_result)) {
            return rego_result;
        }

        for (RpcPoi poi : rego_result) {
            // Null entries are skipped, and base_info is only stamped when isBaseInforNotEmpty
            // reports it present.
            if (poi != null) {
                poi.searchId = search_id;
                if (poi.isBaseInforNotEmpty()) {
                    poi.base_info.searchId = search_id;
                }
            }
        }

        return rego_result;
    }

    @Override
    public String toString() {
        // Prints only the first POI, or the text null when the list is null or empty.
        return "{" +
                "errno=" + errno +
                ", search_id='" + search_id + '\'' +
                ", errmsg='" + errmsg + '\'' +
                ", lang='" + lang + '\'' +
                ", city_id='" + city_id + '\'' +
                ", city='" + city_name + '\'' +
                ", country_id='" + countryId + '\'' +
                ", country_code='" + countryCode + '\'' +
                ", rego_result.get\uff080\uff09='"
                + (rego_result != null && !rego_result.isEmpty() ? rego_result.get(0) : "null")
                + '\'' +
                '}';
    }
}
