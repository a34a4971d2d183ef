/*
 * Common envelope for RPC replies, filled by Gson, whose status and message fields accept several
 * JSON spellings.
 */
package com.weltetor.epower.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseRpcResult implements Serializable {

    /**
     * Gson fills this from "status", "errNo" or "errno". If a reply has none of them, the int
     * stays at 0.
     */
    @SerializedName(alternate = {"errNo", "errno"}, value = "status")
    public int errNo;

    @SerializedName(alternate = {"msg", "errmsg"}, value = "errMsg")
    public String errMsg;

    @Override
    public String toString() {
        return "BaseRpcResult{" +
                "status=" + errNo +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }

    /**
     * Success means code 10000 or 0. A reply with no status key at all therefore counts as
     * success.
     */
    public boolean isAvailable(){
        return errNo == 10000 || errNo == 0;
    }
}
