package com.didichuxing.foundation.rpc;

import java.io.IOException;

import okhttp3.Interceptor;

/**
 * 拦截器
 */
public interface RpcInterceptor<Request extends RpcRequest, Response extends RpcResponse> {

    /**
     * 处理请求或响应，在合适的时机调用{@link RpcChain#proceed(Object)}
     * <p>
     * 调用时机决定当前的 {@code Interceptor} 优先级别，例子中的 {@code A}、{@code B} 和 {@code C} 分别对应当前的
     * {@code Interceptor}：
     * 
     * <pre class="prettyprint" style="background: #f8f8f8;border-radius: 0;margin: 10px 0px 20px;">
     * public Response intercept(RpcChain&lt;Request, Response&gt; chain) {
     *     A处放置的 Interceptor 为“最高优先级”：
     * 
     *     Request request = chain.getRequest();
     *     // ...
     * 
     *     B处放置的 Interceptor 即为“普通”优先级：
     * 
     *     Response response = chain.proceed(request);
     *     // ...
     * 
     *     C处放置的 Interceptor 即为“最低优先级”：
     * 
     *     return response;
     * }
     * </pre>
     * 
     * @param chain
     *            拦截器
     * @return 响应
     * @throws IOException
     */
    Response intercept(RpcChain<Request, Response> chain) throws IOException;

    /**
     * Passed to intercept: getRequest gives the current request, and proceed hands a request on
     * and returns the resulting response.
     */
    interface RpcChain<Request, Response> {

        Request getRequest();

        /**
         * Work before this call sees the request first, and work after it sees the response first.
         */
        Response proceed(Request request) throws IOException;

    }

    /**
     * 转换对应rpc通道的拦截器, rpc拦截器和ok拦截器在使用的rpcClient对应的通信组件相通情况下可以相互转换(目前仅okhttp3允许如此)
     *
     * @return okhttp3的拦截器
     */
    default Class<? extends Interceptor> okInterceptor() {
        // Null by default: an interceptor offers no okhttp3 counterpart unless it overrides this.
        return null;
    }

}
