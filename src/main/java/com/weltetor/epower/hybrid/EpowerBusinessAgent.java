/*
 * Supplies the hybrid container's URL whitelist check and its user-agent string. checkWhiteUrl is
 * also public and static, so other code can ask whether a URL may load in-app.
 */
package com.weltetor.epower.hybrid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.didi.onehybrid.FusionBusinessSetting;
import com.didichuxing.security.safecollector.WsgSecInfo;

import java.util.Arrays;
import java.util.List;

public class EpowerBusinessAgent extends FusionBusinessSetting {

    private static List<String> configWhiteList = Arrays.asList(
            "host01.example", "host02.example", "host03.example",
            "host04.example", "host05.example", "host06.example",
            "host07.example", "host08.example", "host09.example",
            "host10.example", "host11.example", "host12.example", "host13.example",
            "cmbchina.com", "host14.example", "corp-api.example");

    @Override
    public boolean isWhiteUrl(Context context, String url) {
        return checkWhiteUrl(url);
    }

    @Override
    public String getBusinessUA() {
        return "didi.oil/" + WsgSecInfo.appVersionName();
    }

    public static boolean checkWhiteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int index = url.indexOf("?");
        if (index > -1) {
            url = url.substring(0, index);
        }
        // A bare "host01.example/p" gets a scheme added so that Uri.parse can find a host.
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        Uri uri;
        String host;
        try {
            uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (!TextUtils.isEmpty(host)) {
            host = "." + host.toLowerCase();
            for (String s : getWhiteList()) {
                if (host.endsWith("." + s.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;

    }

    public static List<String> getWhiteList() {
        return configWhiteList;
    }
}
