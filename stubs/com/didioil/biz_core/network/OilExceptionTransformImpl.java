/*
 * Turns any failure into an ApiException and passes one through unchanged; the timeout check comes
 * first because SocketTimeoutException is also an IOException.
 */
package com.didioil.biz_core.network;

import com.core.network.ApiException;
import com.core.network.IExceptionTransform;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Stand-in (stubs/, see README) for the business-core network: the message and code a failure is
 * told with. Server errors keep theirs; no network -1, timeout -2, unreadable answer -3, other -4.
 */
public class OilExceptionTransformImpl implements IExceptionTransform {

    @Override
    public ApiException transform(Throwable error) {
        if (error instanceof ApiException) {
            return (ApiException) error;
        }
        if (error instanceof SocketTimeoutException) {
            return new ApiException("网络超时，请稍后重试", -2, error);
        }
        if (error instanceof UnknownHostException || error instanceof ConnectException) {
            return new ApiException("网络连接失败，请检查网络", -1, error);
        }
        if (error instanceof IOException) {
            return new ApiException("网络异常，请稍后重试", -1, error);
        }
        if (error instanceof JsonParseException || error instanceof IllegalStateException
                || error instanceof ClassCastException || error instanceof NumberFormatException) {
            return new ApiException("数据解析失败", -3, error);
        }
        return new ApiException(error.getMessage() == null ? "未知错误" : error.getMessage(), -4, error);
    }
}
