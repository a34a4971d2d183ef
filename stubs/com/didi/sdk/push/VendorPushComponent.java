package com.didi.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.didi.sdk.component.protocol.IPushComponent;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in (stubs/, see README) for the push SDK: a vendor channel. The vendors' push services are
 * device services that are not here: a channel is supported on its vendor's phones (by
 * Build.MANUFACTURER), and registering gives it a token made once per install and kept in the
 * preferences "push_vendor_tokens". Messages come in through PushClient.onVendorMessage.
 */
public abstract class VendorPushComponent implements IPushComponent {

    private final String channel;
    private final String[] manufacturers;

    protected VendorPushComponent(String channel, String... manufacturers) {
        this.channel = channel;
        this.manufacturers = manufacturers;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public boolean isSupport(Context context) {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        for (String name : manufacturers) {
            if (manufacturer.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void register(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_vendor_tokens", Context.MODE_PRIVATE);
        String token = sp.getString(channel, null);
        if (token == null) {
            token = channel + "-" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(channel, token).apply();
        }
        PushClient.getClient().onVendorToken(channel, token);
    }
}
