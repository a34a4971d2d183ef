/*
 * Sends a batch of stored log rows over RpcService and reports the outcome to a database Handler
 * as a Message whose what code and list of ids tell it how to update those rows. upload first
 * drops the batch with code 4 if the app has been in the background over 2000 ms, then takes the
 * string-field path or, when useRpc is false, hands off to upload2, which sends the field as a
 * list of JSON objects. Both paths check the network (code 5), then post the same params to the
 * given url and to a fixed extra endpoint whose result is ignored. Only the primary callback
 * reports 2 on success or 3 on failure.
 */
package com.didichuxing.dfbasesdk.logupload2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.didichuxing.dfbasesdk.AppContextHolder;
import com.didichuxing.dfbasesdk.logupload.UploadObj;
import com.didichuxing.dfbasesdk.utils.GsonUtils;
import com.didichuxing.dfbasesdk.utils.HttpParamUtils;
import com.didichuxing.dfbasesdk.utils.NetworkUtils;
import com.didichuxing.diface.utils.http.BaseResult;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志上传类
 */
class LogUploader2 {

    /**
     * Built once with the application context; each upload creates fresh service proxies from it.
     */
    private RpcServiceFactory rpcServiceFactory;
    /**
     * Target of every result message, so the database updates run on this handler's thread, not
     * the RPC callback's.
     */
    private final Handler mDbHandler;
    /**
     * Set just before a request is built and cleared by the primary callback, a caught error or a
     * background drop; the no-network return leaves it as it was.
     */
    private boolean uploading;


    /**
     * @param dbHandler 接收上传结果、用于更新数据库状态的 Handler
     */
    LogUploader2(Handler dbHandler) {
        mDbHandler = dbHandler;
        //使用 rpcServiceFactory 进行网络请求
        rpcServiceFactory = new RpcServiceFactory(AppContextHolder.getAppContext());
    }

    /**
     * 这里的回调用于修改数据库状态
     *
     * @param what 回调类型
     * @param obj  传给数据库的数据
     */
    private void sendMsgToDbHandler(int what, Object obj) {
        // Message.obtain takes a pooled message already bound to mDbHandler, which is why
        // sendToTarget needs no handler argument.
        Message message = Message.obtain(mDbHandler);
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }


    /**
     * 上传日志 -- 内部使用 rpc 上传
     *
     * @param url        日志要上传的 URL
     * @param uploadObj  UploadObj
     * @param dataOrJsonArray 要从日志 json 中取出的字段名, data 或者 jsonArray
     * @param useRpc     为 true 时按字符串字段上传并附带 sc, 否则交给 upload2 按 JSON 数组上传
     */
    void upload(String url, UploadObj uploadObj, String dataOrJsonArray, boolean useRpc) {
        // This check runs before the useRpc branch, so it covers upload2 too. A stop timestamp of
        // 0 or less leaves diff at 0 and the upload goes ahead; stopped 3000 ms ago gives diff
        // 3000 > 2000, so the ids go out with code 4 and nothing is sent.
        if (AppMonitor.getInst().isBackground()) {
            long stopTimeStamp = AppMonitor.getInst().getStopTimeStamp();
            long diff = 0L;
            if (stopTimeStamp > 0) {
                diff = System.currentTimeMillis() - stopTimeStamp;
            }
            // 后台停留时间太久，本次采集先丢弃
            if (diff > 2000) {
                uploading = false;
                sendMsgToDbHandler(4, uploadObj.ids);
                return;
            }
        }
        if (!useRpc) {
            upload2(url, uploadObj, dataOrJsonArray);
            return;
        }
        //第一步：准备数据 取出本次上传的日志 ids
        final List<Long> ids = uploadObj.ids;

        //第二步：校验网络 -- 无网络直接通知数据库
        if (!NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())) {
            // No request is made, so the ids come back with code 5 instead of a success or failure
            // code.
            sendMsgToDbHandler(5, ids);
            return;
        }

        //第三步：准备参数
        uploading = true;
        Map<String, Object> params = new HashMap<>();
        try {
            // jsonBody must be a JSON object whose dataOrJsonArray and "sc" fields are strings. A
            // missing or non-string field throws into the catch below, which resets the flag and
            // reports these ids as failed.
            JsonObject jsonObject = new JsonParser().parse(uploadObj.jsonBody).getAsJsonObject();
            // Any value other than exactly "data" is stored under "jsonArray", while the field
            // read is still dataOrJsonArray.
            if (!TextUtils.isEmpty(dataOrJsonArray) && dataOrJsonArray.equals("data")) {
                params.put("data", jsonObject.get(dataOrJsonArray).getAsString());
            } else {
                params.put("jsonArray", jsonObject.get(dataOrJsonArray).getAsString());
            }
            params.put("sc", jsonObject.get("sc").getAsString());

            //第四步：使用 rpc 上传
            LogUploadModel.ILogUploadRequester requester = rpcServiceFactory.newRpcService(LogUploadModel.ILogUploadRequester.class, url);

            //给服务端数据新增通道上传
            LogUploadModel.ILogUploadRequester extraChannelRequester = rpcServiceFactory.newRpcService(LogUploadModel.ILogUploadRequester.class,
                    "https://security.example/sec/risk-gateway/common/risk_intelligent_point_reportSdkSecret");
            // Query parameters are derived from the JSON form of the same params map, so the body
            // and the query carry the same fields.
            Map<String, Object> queryParam = HttpParamUtils.getQueryParam(GsonUtils.toJson(params));

            //新增通道的上传结果忽略
            extraChannelRequester.logUploadRequester(queryParam, params, new RpcService.Callback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult sysInfoApiResult) {

                }

                @Override
                public void onFailure(IOException e) {

                }
            });

            requester.logUploadRequester(queryParam, params, new RpcService.Callback<BaseResult>() {
                //第五步：注册回调 根据回调结果进行数据库更新
                @Override
                public void onSuccess(BaseResult sysInfoApiResult) {
                    // Code 2 tells the database handler these ids were delivered.
                    uploading = false;
                    sendMsgToDbHandler(2, ids);
                }

                @Override
                public void onFailure(IOException e) {
                    // Code 3 marks the ids as failed, the same code the catch block below uses for
                    // local errors.
                    uploading = false;
                    sendMsgToDbHandler(3, ids);
                }
            });

        } catch (Throwable e) {
            // Besides parse errors, this catches anything thrown synchronously while building the
            // proxies or issuing either request.
            uploading = false;
            e.printStackTrace();
            sendMsgToDbHandler(3, ids);
        }
    }

    /**
     * Same flow as the string path, except the field must be a JSON array that Gson turns into
     * List<JsonObject>, so the server gets an array, not a string. It does no background check
     * itself; only calls through upload get one.
     */
    void upload2(String url, UploadObj uploadObj, String dataOrJsonArray) {
        //第一步：准备数据 取出本次上传的日志 ids
        final List<Long> ids = uploadObj.ids;

        //第二步：校验网络 -- 无网络直接通知数据库
        if (!NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())) {
            sendMsgToDbHandler(5, ids);
            return;
        }

        //第三步：准备参数
        uploading = true;
        Map<String, Object> params = new HashMap<>();
        try {

            // As in upload, only the exact value "data" keeps that key and all others go under
            // "jsonArray"; a field that is present but not an array throws into the catch and
            // reports code 3.
            if (!TextUtils.isEmpty(dataOrJsonArray) && dataOrJsonArray.equals("data")) {
                Type listType = new TypeToken<List<JsonObject>>() {
                }.getType();
                params.put("data", new Gson().fromJson(new JsonParser().parse(uploadObj.jsonBody).getAsJsonObject().getAsJsonArray(dataOrJsonArray), listType));
            } else {
                Type listType = new TypeToken<List<JsonObject>>() {
                }.getType();
                params.put("jsonArray", new Gson().fromJson(new JsonParser().parse(uploadObj.jsonBody).getAsJsonObject().getAsJsonArray(dataOrJsonArray), listType));
            }


            //第四步：使用 rpc 上传
            LogUploadModel.ILogUploadRequester requester = rpcServiceFactory.newRpcService(LogUploadModel.ILogUploadRequester.class, url);

            //给服务端数据新增通道上传
            LogUploadModel.ILogUploadRequester extraChannelRequester = rpcServiceFactory.newRpcService(LogUploadModel.ILogUploadRequester.class,
                    "https://security.example/sec/risk-gateway/common/risk_intelligent_point_reportSdkSecret");
            Map<String, Object> queryParam = HttpParamUtils.getQueryParam(GsonUtils.toJson(params));

            //新增通道的上传结果忽略
            extraChannelRequester.logUploadRequester(queryParam, params, new RpcService.Callback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult sysInfoApiResult) {

                }

                @Override
                public void onFailure(IOException e) {

                }
            });

            requester.logUploadRequester(queryParam, params, new RpcService.Callback<BaseResult>() {
                //第五步：注册回调 根据回调结果进行数据库更新
                @Override
                public void onSuccess(BaseResult sysInfoApiResult) {
                    uploading = false;
                    sendMsgToDbHandler(2, ids);
                }

                @Override
                public void onFailure(IOException e) {
                    uploading = false;
                    sendMsgToDbHandler(3, ids);
                }
            });

        } catch (Throwable e) {
            uploading = false;
            e.printStackTrace();
            sendMsgToDbHandler(3, ids);
        }
    }


    /**
     * True only between the start of a request and its outcome; a caller can poll this to avoid
     * starting an overlapping batch.
     */
    boolean isUploading() {
        return uploading;
    }

}
