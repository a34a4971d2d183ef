package com.didi.unifylogin.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in (stubs/, see README) for the login SDK's store. There is no passport server here:
 * signing in is local. The signed-in user (uid, phone, token, new user) is kept in the preferences
 * "one_login_store"; the accounts this install has seen (phone to uid, password digests) in
 * "one_login_accounts". A phone's uid is made from the phone the first time it signs in and kept.
 */
public class LoginStoreApi implements ILoginStoreApi {

    private static final String STORE = "one_login_store";
    private static final String ACCOUNTS = "one_login_accounts";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_UID = "uid";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NEW_USER = "new_user";
    private static final String KEY_LAW_CHECKED = "law_checked";
    private static final String UID_OF = "uid_";
    private static final String PASSWORD_OF = "pwd_";

    @Override
    public boolean isLoginNow() {
        SharedPreferences sp = store(LoginFacadeApi.context());
        return sp != null && sp.getBoolean(KEY_LOGIN, false);
    }

    @Override
    public boolean isNewUser() {
        SharedPreferences sp = store(LoginFacadeApi.context());
        return sp != null && sp.getBoolean(KEY_LOGIN, false) && sp.getBoolean(KEY_NEW_USER, false);
    }

    @Override
    public String getUid() {
        return read(KEY_UID);
    }

    @Override
    public String getPhone() {
        return read(KEY_PHONE);
    }

    @Override
    public String getToken() {
        return read(KEY_TOKEN);
    }

    private static String read(String key) {
        SharedPreferences sp = store(LoginFacadeApi.context());
        return sp == null || !sp.getBoolean(KEY_LOGIN, false) ? null : sp.getString(key, null);
    }

    private static SharedPreferences store(Context context) {
        return context == null ? null : context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
    }

    /** Signs the phone in with a new random token and returns its uid. */
    static synchronized String signIn(Context context, String phone) {
        SharedPreferences accounts = accounts(context);
        String uid = accounts.getString(UID_OF + phone, null);
        boolean newUser = uid == null;
        if (newUser) {
            uid = Long.toString(UUID.nameUUIDFromBytes(("uid:" + phone).getBytes(StandardCharsets.UTF_8))
                    .getMostSignificantBits() & Long.MAX_VALUE);
            accounts.edit().putString(UID_OF + phone, uid).apply();
        }
        store(context).edit()
                .putBoolean(KEY_LOGIN, true)
                .putString(KEY_UID, uid)
                .putString(KEY_PHONE, phone)
                .putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""))
                .putBoolean(KEY_NEW_USER, newUser)
                .apply();
        return uid;
    }

    static synchronized void signOut(Context context) {
        SharedPreferences sp = store(context);
        if (sp != null) {
            sp.edit().remove(KEY_LOGIN).remove(KEY_UID).remove(KEY_PHONE).remove(KEY_TOKEN).remove(KEY_NEW_USER).apply();
        }
    }

    /** Whether any phone has signed in on this install. */
    static boolean hasAccounts(Context context) {
        for (String key : accounts(context).getAll().keySet()) {
            if (key.startsWith(UID_OF)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the phone belongs to an account other than the signed-in one. */
    static boolean isPhoneOfOtherAccount(Context context, String phone) {
        String uid = accounts(context).getString(UID_OF + phone, null);
        return uid != null && !uid.equals(store(context).getString(KEY_UID, null));
    }

    /** Moves the signed-in account to the new phone; its uid stays. */
    static synchronized void changePhone(Context context, String newPhone) {
        SharedPreferences sp = store(context);
        String uid = sp.getString(KEY_UID, null);
        String oldPhone = sp.getString(KEY_PHONE, null);
        accounts(context).edit().remove(UID_OF + oldPhone).putString(UID_OF + newPhone, uid).apply();
        sp.edit().putString(KEY_PHONE, newPhone).apply();
    }

    /** Keeps a digest of the signed-in account's new password, never the password itself. */
    static void setPassword(Context context, String password) {
        String uid = store(context).getString(KEY_UID, null);
        accounts(context).edit().putString(PASSWORD_OF + uid, sha256(uid + ":" + password)).apply();
    }

    static boolean isLawChecked(Context context) {
        return store(context).getBoolean(KEY_LAW_CHECKED, false);
    }

    static void setLawChecked(Context context, boolean checked) {
        store(context).edit().putBoolean(KEY_LAW_CHECKED, checked).apply();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
