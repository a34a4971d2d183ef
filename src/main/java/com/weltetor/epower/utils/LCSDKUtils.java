/*
 * Opens the live-play screen for one device channel after setting up the device engine with an
 * access token. toLCPlay initializes the engine, stores the same token as the sub-account token,
 * then builds the play-page intent. A second path resolves an open id for an account, fetches a
 * sub-account token for that open id, and only then opens the same page.
 */
package com.weltetor.epower.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.common.openapi.entity.DeviceDetailListData;
import com.didioil.biz_core.utils.UIUtils;
import com.example.usermodule.net.IUserDataCallBack;
import com.example.usermodule.net.UserNetManager;
import com.lechange.demo.ui.DeviceOnlineMediaPlayActivity;
import com.mm.android.deviceaddmodule.CommonParam;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.mobilecommon.utils.LogUtil;
import com.weltetor.epower.R;

import java.util.ArrayList;

public class LCSDKUtils {
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String APP_SECRET = "YOUR_APP_SECRET";

    public final static String TAG = "LCSDKUtils";

    public static void toLCPlay(Context context, String account, String accessToken, String deviceId, String channelId) {
        // Runs before the play page is opened, so the engine is configured with this token first.
        initSDK(accessToken);//已登录用户的token
        LCDeviceEngine.newInstance().setSubAccessToken(accessToken);//直播token
        toPlayPage(context, deviceId, channelId);
    }

    private static void initAccount(Context context, String account, String deviceId, String channelId) {
        // Account path: the open id comes from the account, then a sub-account token, then the
        // play page; each step runs only inside the previous step's callback.
        UserNetManager.getInstance().getOpenIdByAccount(account, new IUserDataCallBack() {
            @Override
            public void onCallBackOpenId(String openid) {
                LogUtil.debugLog(TAG, "openid::" + openid);
                if (openid != null) {
                    LCDeviceEngine.newInstance().openid = openid;
                    getSubAccountToken(context, deviceId, channelId, openid);
                } else {
                    // A null open id stops the flow here with a toast, and nothing is opened.
                    Toast.makeText(context, "openid is not null", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                LogUtil.debugLog(TAG, "msg:::" + error.getMessage());
                // A message containing OP1009 shows the localized account_not_has text; any other
                // message is shown as is.
                if (error.getMessage().contains("OP1009")) {
                    Toast.makeText(context, R.string.account_not_has, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void initSDK(String accessToken) {
        CommonParam commonParam = new CommonParam();
        commonParam.setContext(UIUtils.getApp());
        commonParam.setEnvirment("https://openapi.lechange.cn:443");
        commonParam.setAppId(APP_ID);
        commonParam.setAppSecret(APP_SECRET);
        commonParam.setToken(accessToken);
        // Stored on the engine before init, so the token is set even if init throws.
        LCDeviceEngine.newInstance().accessToken = accessToken;
        try {
            LCDeviceEngine.newInstance().init(commonParam);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void getSubAccountToken(Context context, String deviceId, String channelId, String openId) {
        UserNetManager.getInstance().subAccountToken(openId, new IUserDataCallBack() {
            @Override
            public void onCallBackOpenId(String subAccessToken) {
                // A null token, or any error, ends the flow silently and the play page is not
                // opened.
                if (subAccessToken != null) {
                    LogUtil.debugLog(TAG, "str:::" + subAccessToken);
                    LCDeviceEngine.newInstance().setSubAccessToken(subAccessToken);
                    toPlayPage(context, deviceId, channelId);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private static void toPlayPage(Context context, String deviceId, String channelId) {
        Bundle bundle = new Bundle();
        // Builds a minimal device record holding only the id and one channel; the play activity
        // receives it in the "deviceDetail" extra.
        DeviceDetailListData.ResponseData.DeviceListBean deviceDetail = new DeviceDetailListData.ResponseData.DeviceListBean();
        deviceDetail.deviceId = deviceId;
        ArrayList<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> channels = new ArrayList<>();
        DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channelsBean = new DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean();
        channelsBean.channelId = channelId;
        // The display name is 通道 followed by the id, e.g. channel "2" gives "通道2".
        channelsBean.channelName = "通道" + channelId;
        channels.add(channelsBean);
        deviceDetail.channels = channels;
        bundle.putSerializable("deviceDetail", deviceDetail);
        Intent intent = new Intent(context, DeviceOnlineMediaPlayActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
