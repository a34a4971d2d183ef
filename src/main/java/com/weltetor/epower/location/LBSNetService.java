/*
 * Declares the RPC call that resolves coordinates to city records with an HTTP GET, using Gson for
 * the request and the reply. The result is delivered to the callback on the main thread.
 */
package com.weltetor.epower.location;

import com.didichuxing.foundation.gson.GsonDeserializer;
import com.didichuxing.foundation.gson.GsonSerializer;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;

import java.util.Map;

public interface LBSNetService extends RpcService {
    /**
     * The entries of the params map, such as lat and lng, are sent as query parameters of the GET
     * request.
     */
    @Get
    @Deserialization(GsonDeserializer.class)
    @Path("/am/base/location/city/coord")
    @Serialization(GsonSerializer.class)
    void getLBSInfo(@QueryParameter("") Map<String, Object> params,
                    @TargetThread(ThreadType.MAIN) Callback<RpcLBSResultWrapper> callback);
}
