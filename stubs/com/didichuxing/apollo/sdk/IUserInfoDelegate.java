package com.didichuxing.apollo.sdk;

/** Stand-in (stubs/): who the Apollo SDK asks for the user's details. */
public interface IUserInfoDelegate {
    String getPhone();

    String getUid();

    String getToken();

    String getLatString();

    String getLngString();

    String getOrderCityId();

    String getLocationCityId();

    String getLang();
}
