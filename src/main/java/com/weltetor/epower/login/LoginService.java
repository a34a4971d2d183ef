/*
 * Declares the HTTP endpoint used after a new user's first login. uploadUserInfo posts the params
 * map, serialized with Gson as JSON, to /app-register-pub, and returns the raw response as a
 * string. HttpServiceFactory builds the implementation for a given base domain.
 */
package com.weltetor.epower.login;

import com.didichuxing.foundation.gson.GsonSerializer;
import com.didichuxing.foundation.io.StringDeserializer;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;

import java.util.Map;

public interface LoginService extends RpcService {

    @Post(contentType = "application/json")
    @Deserialization(StringDeserializer.class)
    @Path("/app-register-pub")
    @Serialization(GsonSerializer.class)
    void uploadUserInfo(@BodyParameter("") Map<String, Object> params, @TargetThread(ThreadType.WORKER) Callback<String> callback);

}
