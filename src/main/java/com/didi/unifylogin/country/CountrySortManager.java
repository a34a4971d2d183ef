/*
 * Builds the section list shown by the country picker from the country manager's current list.
 * filterCountry drops unnamed entries and applies the search term. getCountrySectionData then
 * sorts what is left by sort_key and cuts it into one section per distinct key. When there is no
 * search term, it also puts the stored common-country section first. The result is a new list,
 * empty when there is nothing to show.
 */
package com.didi.unifylogin.country;

import android.text.TextUtils;

import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.net.pojo.response.CountryListResponse;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.store.LoginStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountrySortManager {

    /**
     * Returns null when the country manager has no list. Entries with an empty name are always
     * dropped. With a non-empty searchWord, a country is kept only if its name contains the trimmed
     * term, ignoring case.
     */
    private static List<CountryListResponse.CountryRule> filterCountry(String searchWord, String lang) {
        // 剔除掉国家名为空的，并按搜索词过滤
        List<CountryListResponse.CountryRule> sortCountryRules = CountryManager.getIns().getCountries();

        List<CountryListResponse.CountryRule> filterCountryRules = new ArrayList<>();

        if (sortCountryRules == null) {
            return sortCountryRules;
        }

        for (CountryListResponse.CountryRule countryRule : sortCountryRules) {
            if (TextUtils.isEmpty(countryRule.name)) {
                continue;
            }

            if (TextUtils.isEmpty(searchWord)) {
                filterCountryRules.add(countryRule);
            } else if (countryRule.name.toUpperCase().contains(searchWord.toUpperCase().trim())) {
                filterCountryRules.add(countryRule);
            }
        }

        return filterCountryRules;
    }

    public static List<CountrySectionData> getCountrySectionData(String searchWord) {
        String lang = null;
        if (ListenerManager.getGlobalizationListener() != null) {
            lang = ListenerManager.getGlobalizationListener().getLanguage();
        }

        List<CountrySectionData> countrySectionDatas = new ArrayList<>();

        List<CountryListResponse.CountryRule> sortCountryRules = filterCountry(searchWord, lang);
        if (sortCountryRules == null || sortCountryRules.size() <= 0) {
            return countrySectionDatas;
        }

        Collections.sort(sortCountryRules, new Comparator<CountryListResponse.CountryRule>() {
            @Override
            public int compare(CountryListResponse.CountryRule lhs, CountryListResponse.CountryRule rhs) {
                // An empty sort_key sorts before every key; such entries are skipped when the
                // sections are built.
                if (TextUtil.isEmpty(lhs.sort_key) || TextUtil.isEmpty(rhs.sort_key)) {
                    return Boolean.compare(!TextUtil.isEmpty(lhs.sort_key), !TextUtil.isEmpty(rhs.sort_key));
                }
                return lhs.sort_key.compareTo(rhs.sort_key);
            }
        });

        CountrySectionData countrySectionData = new CountrySectionData();
        // The list is sorted, so equal sort_keys sit next to each other and each key gets exactly
        // one section, with a new section starting at each change of key. Keys A, A, B give
        // section A with two countries and section B with one.
        for (CountryListResponse.CountryRule item : sortCountryRules) {
            if (TextUtils.isEmpty(item.sort_key)) {
                continue;
            }
            if (!item.sort_key.equals(countrySectionData.letter)) {
                countrySectionData = new CountrySectionData();
                countrySectionData.letter = item.sort_key;
                countrySectionDatas.add(countrySectionData);
            }
            countrySectionData.countryRules.add(item);
        }

        // 没有搜索词时，常用国家分组排在最前面
        if (searchWord == null || searchWord.isEmpty()) {
            CountrySectionData commonCountryData = LoginStore.getInstance().getCommonCountryData();
            if (commonCountryData != null && commonCountryData.countryRules != null && !commonCountryData.countryRules.isEmpty()) {
                // Inserted at index 0, so its header and rows come before every lettered section
                // in the adapter's flat positions.
                countrySectionDatas.add(0, commonCountryData);
            }
        }

        return countrySectionDatas;
    }

}
