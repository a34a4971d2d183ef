package com.common.openapi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the Lechange open API's device list answer (stubs/, see README): the device and
 * channel fields the player page reads.
 */
public class DeviceDetailListData implements Serializable {

    public static class ResponseData implements Serializable {

        public static class DeviceListBean implements Serializable {
            public String deviceId;
            public List<ChannelsBean> channels;

            public static class ChannelsBean implements Serializable {
                public String channelId;
                public String channelName;
            }
        }
    }
}
