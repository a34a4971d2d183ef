/*
 * Holds one city record: ids and descriptions for a city and its county, with a getter and setter
 * for each string field, plus latitude and longitude.
 */
package com.weltetor.epower.api.modal;

public class CityBean {
    private String cityId;
    private String amCityId;
    private String cityDesc;
    private String countyId;
    private String countyDesc;
    /**
     * Latitude and longitude are public fields with no accessors, so code reads and writes them
     * directly by these names.
     */
    public double lat;
    public double lng;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAmCityId() {
        return amCityId;
    }

    public void setAmCityId(String amCityId) {
        this.amCityId = amCityId;
    }

    public String getCityDesc() {
        return cityDesc;
    }

    public void setCityDesc(String cityDesc) {
        this.cityDesc = cityDesc;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyDesc() {
        return countyDesc;
    }

    public void setCountyDesc(String countyDesc) {
        this.countyDesc = countyDesc;
    }
}
