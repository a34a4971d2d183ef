package com.weltetor.epower.api.modal;

/**
 * The privacy server's answer to popList: errno 0 on success, with the scene and document maps in
 * data.
 */
public class PrivacyResponseBean {
    private int errno;
    private String errmsg;
    private PrivacyDataBean data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public PrivacyDataBean getData() {
        return data;
    }
}
