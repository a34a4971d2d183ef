package com.didichuxing.security.challenge;

/** Stand-in (stubs/) for the security SDK: signs requests with its native core, which is not here, so requests pass unchanged. */
public class DiChallengeInterceptorRabbit implements okhttp3.Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
        return chain.proceed(chain.request());
    }
}
