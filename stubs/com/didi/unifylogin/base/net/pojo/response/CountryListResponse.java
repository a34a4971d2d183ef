package com.didi.unifylogin.base.net.pojo.response;

import java.io.Serializable;

/** Stand-in (stubs/, see README) for the login SDK: the countries a phone may be of. */
public class CountryListResponse extends BaseResponse {

    public static class CountryRule implements Serializable {
        public String name;
        public String calling_code;
        public int country_id;
        public String sort_key;

        public CountryRule(String name, String callingCode, int countryId, String sortKey) {
            this.name = name;
            this.calling_code = callingCode;
            this.country_id = countryId;
            this.sort_key = sortKey;
        }
    }
}
