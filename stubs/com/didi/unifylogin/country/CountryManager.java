package com.didi.unifylogin.country;

import com.didi.unifylogin.base.net.pojo.response.CountryListResponse;

import java.util.Collections;
import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: the countries a phone may be of; this app signs in mainland phones only. */
public final class CountryManager {

    private static final CountryManager INSTANCE = new CountryManager();
    private final CountryListResponse.CountryRule china = new CountryListResponse.CountryRule("中国大陆", "+86", 86, "z");

    public static CountryManager getIns() {
        return INSTANCE;
    }

    public CountryListResponse.CountryRule getDefCountry() {
        return china;
    }

    public List<CountryListResponse.CountryRule> getCountries() {
        return Collections.singletonList(china);
    }
}
