package com.didichuxing.bigdata.dp.locsdk;

/**
 * Stand-in for the DiDi location SDK's error detail (stubs/, see README).
 */
public class ErrInfo {

    private final int mErrNo;
    private final String mErrMessage;

    ErrInfo(int errNo, String errMessage) {
        mErrNo = errNo;
        mErrMessage = errMessage;
    }

    @Override
    public String toString() {
        return "ErrInfo{" + mErrNo + ", " + mErrMessage + "}";
    }
}
