/*
 * Runs a list of web-resource interceptors in order, giving each one a chain that points one step
 * further along. A call to proceed hands the current interceptor a fresh chain for index+1, so the
 * interceptor continues the walk by calling proceed on that chain. Once the walk passes the last
 * interceptor, it yields null, meaning no resource was produced.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.ICacheRequest
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.log.FusionLog
import java.io.IOException

class RealResourceChain(private val interceptors:List<WebResourceInterceptor>,private val index:Int,private val request:ICacheRequest) :
    WebResourceInterceptor.Chain {
    private val TAG="RealResourceChain"
    @Throws(IOException::class)
    override fun proceed(request: ICacheRequest):ICacheWebResource?{
        if(index>=interceptors.size){
            return null
        }

        // The new chain carries the request passed to proceed, not the constructor's, so an
        // interceptor can pass a different request to the ones after it.
        val chain=RealResourceChain(interceptors,index+1,request)
        val interceptor=interceptors[index]
        FusionLog.log(TAG,"Chain--- ${interceptor.javaClass.name} proceed start ...")
        val response=interceptor.intercept(chain)
        FusionLog.log(TAG,"Chain--- ${interceptor.javaClass.name} proceed end ," +
                "response is null ${response==null} ...")
         return response
    }

    override fun request(): ICacheRequest {
        return request;
    }
}
