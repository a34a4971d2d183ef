package com.didi.unifylogin.base.net.pojo.response;

import java.io.Serializable;

/** Stand-in (stubs/, see README) for the login SDK: the roles a phone may sign in as. */
public class GateKeeperResponse extends BaseResponse {

    public static class Role implements Serializable {
        public int id;
        public int login_type;
        public String text;
    }
}
