/*
 * Hands out one PrivacyDataStore per NetDataStore, creating it on first request; getInstance gets
 * the NetDataStore through SingletonHolder instead of calling the private constructor itself.
 */
package com.weltetor.epower.api.tasks;

import com.didi.sdk.util.SingletonHolder;

public class NetDataStore {

    private NetDataStore(){};
    private PrivacyDataStore mPrivacyDataStore;

    public static NetDataStore getInstance() {
        return SingletonHolder.getInstance(NetDataStore.class);
    }

    public PrivacyDataStore getPrivacyDataStore() {
        if(mPrivacyDataStore == null) {
            mPrivacyDataStore = new PrivacyDataStore();
        }
        return mPrivacyDataStore;
    }

}
