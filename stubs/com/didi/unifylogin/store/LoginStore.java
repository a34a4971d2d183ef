package com.didi.unifylogin.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.didi.unifylogin.api.LoginFacadeApi;
import com.didi.unifylogin.base.net.pojo.response.GetVerifyInfoResponse;
import com.didi.unifylogin.country.CountrySectionData;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (stubs/, see README) for the login SDK's store: the signed-in account (uid, phone,
 * ticket, new user), the law box, the role and the login ways are kept in the preferences
 * "one_login_store"; what one flow needs (the verify session, a risk check) is kept in memory.
 */
public class LoginStore {

    private static final String STORE = "one_login_store";
    private static final LoginStore INSTANCE = new LoginStore();

    private String verifySessionId;
    private GetVerifyInfoResponse verifyInfoResponse;
    private String customerServicePhone;
    private boolean optLawChecked;
    private boolean executeRefresh = true;
    private int oldPhoneFrom = 1;

    public static LoginStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences sp() {
        Context context = LoginFacadeApi.context();
        return context == null ? null : context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static String read(String key) {
        SharedPreferences sp = sp();
        return sp == null ? null : sp.getString(key, null);
    }

    /** Keeps the account that just signed in. */
    public void signIn(String uid, String phone, String ticket, boolean newUser) {
        sp().edit().putString("uid", uid).putString("phone", phone).putString("token", ticket)
                .putBoolean("new_user", newUser).apply();
    }

    public boolean isLoginNow() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isNewUser() {
        return isLoginNow() && sp().getBoolean("new_user", false);
    }

    public String getUid() {
        return read("uid");
    }

    public String getPhone() {
        return read("phone");
    }

    public String getToken() {
        return read("token");
    }

    public void setAndSavePhone(String phone) {
        sp().edit().putString("phone", phone).apply();
    }

    /** Forgets the signed-in account. */
    public void loginOutClean() {
        sp().edit().remove("uid").remove("phone").remove("token").remove("new_user").apply();
        verifySessionId = null;
        verifyInfoResponse = null;
    }

    public boolean isLawChecked() {
        return sp().getBoolean("law_checked", false);
    }

    public void setLawChecked(boolean checked) {
        sp().edit().putBoolean("law_checked", checked).apply();
    }

    public void setOptLawChecked(boolean checked) {
        optLawChecked = checked;
    }

    /** Where the sign-in came from (a business source name); this app names none. */
    public String getSource() {
        return "";
    }

    public String getVerifySessionId() {
        return verifySessionId;
    }

    public void setVerifySessionId(String verifySessionId) {
        this.verifySessionId = verifySessionId;
    }

    /** 2 while the phone is being retrieved, else 1. */
    public void setOldPhoneFrom(int from) {
        oldPhoneFrom = from;
    }

    public List<String> getAvailableLoginType() {
        String types = read("login_types");
        return types == null ? null : Arrays.asList(TextUtils.split(types, ","));
    }

    public void setAvailableLoginType(List<String> types) {
        sp().edit().putString("login_types", types == null ? null : TextUtils.join(",", types)).apply();
    }

    public String getLoginTypeRequestTime() {
        return read("login_type_time");
    }

    public void setLoginTypeRequestTime(String time) {
        sp().edit().putString("login_type_time", time).apply();
    }

    public boolean getLoginTypeValidity() {
        return sp().getBoolean("login_type_validity", false);
    }

    public void setAndSaveLoginTypeValidity(boolean valid) {
        sp().edit().putBoolean("login_type_validity", valid).apply();
    }

    public boolean canExecuteRefresh() {
        return executeRefresh;
    }

    public void setExecuteRefreshMark(boolean mark) {
        executeRefresh = mark;
    }

    public void setAndSaveRole(int role) {
        sp().edit().putInt("role", role).apply();
    }

    public GetVerifyInfoResponse getVerifyInfoResponse() {
        return verifyInfoResponse;
    }

    public void setVerifyInfoResponse(GetVerifyInfoResponse response) {
        verifyInfoResponse = response;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String phone) {
        customerServicePhone = phone;
    }

    /** The countries used most, listed first; none here. */
    public CountrySectionData getCommonCountryData() {
        return null;
    }
}
