package com.didi.unifylogin.country;

import com.didi.unifylogin.base.net.pojo.response.CountryListResponse;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: the countries under one letter of the country list. */
public class CountrySectionData {

    public String letter;
    public List<CountryListResponse.CountryRule> countryRules = new ArrayList<>();
}
