/*
 * Reply of the update call, holding the error number, its message and the package data, read
 * through getters only.
 */
package com.didichuxing.pkg.download.pojo;

/**
 * 更新接口 /pkgs/getUpdates 的返回：errno 为 0 表示成功，data 为需要处理的离线包
 */
public class UpdateResponse {

    private int errno;
    private String errmsg;
    private UpdateBean data;

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public UpdateBean getData() {
        return data;
    }
}
