package com.didi.unifylogin.api;

import com.didi.unifylogin.store.LoginStore;

/** Stand-in (stubs/, see README) for the login SDK: the signed-in user, read from LoginStore. */
public class LoginStoreApi implements ILoginStoreApi {

    @Override
    public boolean isLoginNow() {
        return LoginStore.getInstance().isLoginNow();
    }

    @Override
    public boolean isNewUser() {
        return LoginStore.getInstance().isNewUser();
    }

    @Override
    public String getUid() {
        return LoginStore.getInstance().getUid();
    }

    @Override
    public String getPhone() {
        return LoginStore.getInstance().getPhone();
    }

    @Override
    public String getToken() {
        return LoginStore.getInstance().getToken();
    }
}
