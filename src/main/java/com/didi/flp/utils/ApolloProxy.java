/*
 * Singleton that reads remote toggles through the Apollo SDK. Each getter looks up one named
 * toggle and, when it is allowed, reads experiment parameters with per-parameter defaults. Results
 * come back as positional arrays, booleans or numbers. When a toggle is off, a getter returns
 * null, fixed defaults, false or true, depending on the method, so callers must check for null and
 * index arrays by the order shown. getPhoneType, unrelated to toggles, maps a model string to a
 * short label by substring.
 */
package com.didi.flp.utils;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;

public class ApolloProxy {
    private static ApolloProxy mInstances = null;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public synchronized static ApolloProxy getInstance() {
        if (null == mInstances) {
            mInstances = new ApolloProxy();
        }
        return mInstances;
    }

    private ApolloProxy() {
    }

    /**
     * 获取NLP请求间隔配置
     *
     * @return 间隔（ms）
     */
    public long[] requestNLPConfigure() {
        IToggle toggle = Apollo.getToggle("flpsdk_nlp_request_configure");
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            // Parameters are in seconds and are multiplied to milliseconds, in the order normal
            // min, normal max, fusion min, fusion max. With defaults this gives {20000, 60000,
            // 10000, 30000}.
            return new long[]{experiment.getParam("normal_min_interval", 20L) * 1000,
                    experiment.getParam("normal_max_interval", 60L) * 1000,
                    experiment.getParam("fusion_min_interval", 10L) * 1000,
                    experiment.getParam("fusion_max_interval", 30L) * 1000
            };
        }
        return null;
    }

    /**
     * 获取使用蓝牙过滤GPS 的配置文件
     */
    public int[] getFilterGpsUsingBtLocConfigure() {
        IToggle toggle = Apollo.getToggle("flpsdk_filter_gps_using_bt_loc");
        if (toggle.allow()) {
            // Six values in this order, each defaulting to 0 when the parameter is absent. The
            // result is null when the toggle is off.
            return new int[]{toggle.getExperiment().getParam("FILTER_COUNT_MAX", 0),
                    toggle.getExperiment().getParam("FILTER_SPEED_MAX", 0),
                    toggle.getExperiment().getParam("FILTER_HDOP_MAX", 0),
                    toggle.getExperiment().getParam("LOC_LINE_ANGLE_CHANGED_MAX", 0),
                    toggle.getExperiment().getParam("LOC_LINE_COUNT", 0),
                    toggle.getExperiment().getParam("FILTER_ANGLE_MAX", 0)
            };
        }
        return null;
    }

    /**
     * 【隧道识别】配置相关
     *
     * @return 隧道配置信息：
     * 配置0： 隧道识别的配置标志位（0：关闭 1：开启），默认是关闭，即0；
     * 配置1： 隧道识别的时间步长，单位是s 默认30s；
     * 配置2： GnssInfo更新后的失效时间，单位是s 默认2s；
     * 配置3： 计算信噪比绝对值的偏差阈值 默认5；
     * 配置4： 计算信噪比相对值的关键峰值阈值 默认4；
     * 配置5： 计算信噪比相对值的角度阈值 默认10；
     * 配置6： 相对值峰值后的数据差值阈值 默认1；
     */
    public int[] getGnssShadeIdentifyConfigure() {
        IToggle toggle = Apollo.getToggle("flpsdk_gnss_shade_identify");
        if (toggle.allow()) {
            // Seven values in the order GnssAssistManager's constructor reads them; indexes 1 and
            // 2 are seconds. A null return lets that class keep its own defaults.
            return new int[]{toggle.getExperiment().getParam("enable", 0),
                    toggle.getExperiment().getParam("identify_time", 30),
                    toggle.getExperiment().getParam("gnss_info_valid_time", 2),
                    toggle.getExperiment().getParam("gnss_absolute_threshold_value", 5),
                    toggle.getExperiment().getParam("gnss_relative_threshold_value", 4),
                    toggle.getExperiment().getParam("gnss_relative_line_angle", 10),
                    toggle.getExperiment().getParam("gnss_relative_change_interval", 1)
            };
        }
        return null;
    }

    /**
     * 获取过滤坏点的阈值
     *
     * @return { enable, acc_limit, mm_dist_limit}
     */
    public static long[] getFilterBadGpsParams() {
        // Returned even when the toggle is off, in which case enable stays 0 with limits 75 and
        // 100.
        long[] tags = {0, 75, 100};

        IToggle gpsOffApollo = Apollo.getToggle("didi_vdr_filter_bad_gps");
        if (gpsOffApollo.allow()) {
            tags[0] = gpsOffApollo.getExperiment().getParam("enable", 0);
            tags[1] = gpsOffApollo.getExperiment().getParam("acc_limit", 75);
            tags[2] = gpsOffApollo.getExperiment().getParam("mm_dist_limit", 100);
        }

        return tags;
    }

    /**
     * 获取过滤隧道内无卫星GPS点的配置
     *
     * @return { enable, nSatNum, Snr, continuous_tunnel_nSatNum}
     */
    public static long[] getFilterTunnelGpsNoSatellites() {
        // When off, the result is {0,-1,-1,0}. When on, absent parameters fall back to 3, 20 and 2
        // instead, so the off defaults differ from the on defaults.
        long[] tags = {0, -1, -1, 0};

        IToggle apollo = Apollo.getToggle("flpsdk_filter_tunnel_gps_without_satellites");
        if (apollo.allow()) {
            tags[0] = apollo.getExperiment().getParam("enable", 0);
            tags[1] = apollo.getExperiment().getParam("nSatNum", 3);
            tags[2] = apollo.getExperiment().getParam("Snr", 20);
            tags[3] = apollo.getExperiment().getParam("continuous_tunnel_nSatNum", 2);
        }

        return tags;
    }

    /**
     * 是否允许融合策略
     *
     * @return true | false
     */
    public boolean requestAllowFusion() {
        IToggle toggle = Apollo.getToggle("flpsdk_fusion_strategy");
        if (toggle.allow()) {
            // Only the exact string "true" enables fusion; any other value, or an off toggle,
            // gives false.
            String apply = toggle.getExperiment().getParam("apply_fusion", "false");
            if (apply.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取蓝牙定位是否被允许
     */
    public boolean requestAllowBluetoothAbsoluteLoc() {
        IToggle toggle = Apollo.getToggle("flpsdk_use_bluetooth_absolute_loc");
        if (toggle.allow()) {
            String apply = toggle.getExperiment().getParam("apply_loc", "false");
            if ("true".equals(apply)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否允许刷新进隧道标志位
     */
    public boolean requestAllowUpdateTunnelFlag() {
        boolean isAllow = false;
        IToggle toggle = Apollo.getToggle("flpsdk_update_tunnel");
        if (toggle.allow()) {
            // The parameter is read as a string and must equal "true"; it defaults to disabled.
            String apply = toggle.getExperiment().getParam("enable", "false");
            if ("true".equals(apply)) {
                isAllow = true;
            }
        }

        return isAllow;
    }

    /**
     * 获取蓝牙在无效GPS到来一段时间内是否有效
     *
     * @return 无效GPS到来一段时间内的期限
     */
    public long requestBluetoothRelativeLocTime() {
        IToggle toggle = Apollo.getToggle("flpsdk_use_bt_loc_relative_time");
        if (toggle.allow()) {
            // 300 is returned both as the parameter default and when the toggle is off.
            return toggle.getExperiment().getParam("time_ms", 300);
        }
        return 300;
    }

    public boolean requestAllowVDRElevatedRoadDetaction() {
        IToggle toggle = Apollo.getToggle("vdrsdk_elevated_road_detaction");
        return toggle.allow();
    }

    /**
     * 获取远程控制开启传感器打点的采样时间，未开启时返回0
     */
    public long requestSensorTraceApollo() {
        IToggle toggle = Apollo.getToggle("VDR_SENSOR_SAMPLE");
        if (toggle.allow()) {
            // Returns the sample_time parameter, 7200 by default; 0 signals that the toggle is
            // off.
            return toggle.getExperiment().getParam("sample_time", 7200L);
        }
        return 0;
    }

    /**
     * 获取手机机型简写
     */
    public String getPhoneType(String model) {
        String mPhoneType;
        // The model must be non-null. Upper-casing makes the match case-insensitive, and the first
        // brand substring that matches wins. Inside each branch, the nested model checks do not
        // change the label, so each brand always yields one fixed value, and unmatched models
        // yield DEFAULT.
        String upperModel = model.toUpperCase();

        if (upperModel.indexOf("NEXUS") >= 0) {
            if (upperModel.indexOf("NEXUS 6P") >= 0) {
            }
            mPhoneType = "NEXUS_6P";
        } else if (upperModel.indexOf("HUAWEI") >= 0) {
            if (upperModel.indexOf("EVA") >= 0) {
                mPhoneType = "P9";
            }
            if (upperModel.indexOf("VTR") >= 0) {
            }
            mPhoneType = "P9";
        } else if (upperModel.indexOf("XIAOMI") >= 0) {
            if (upperModel.indexOf("MI NOTE") >= 0) {
            }
            if (upperModel.indexOf("MI 6") >= 0) {
            }
            mPhoneType = "MINOTE";
        } else if (upperModel.indexOf("OPPO") >= 0) {
            if (upperModel.indexOf("OPPO R9") >= 0) {
            }
            mPhoneType = "OPPO_R9M";
        } else if (upperModel.indexOf("VIVO") >= 0) {
            mPhoneType = "DEFAULT";
        } else {
            mPhoneType = "DEFAULT";
        }
        return mPhoneType;
    }

    /**
     * 获取蓝牙定位是否可以在隧道内使用
     */
    public boolean requestUseBluetoothLocInTunnel() {
        IToggle toggle = Apollo.getToggle("locsdk_start_bluetooth_transfer");
        if (toggle.allow()) {
            // Shares its toggle with requestUseBluetoothLocExitingTunnel. It stays true when the
            // toggle is off or the parameter is absent, and only a value other than "true"
            // disables it.
            String apply = toggle.getExperiment().getParam("flp_use_loc_in_tunnel", "true");
            if (apply.equals("true")) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 获取Bluetooth是否可以在出隧道使用
     */
    public boolean requestUseBluetoothLocExitingTunnel() {
        IToggle toggle = Apollo.getToggle("locsdk_start_bluetooth_transfer");
        if (toggle.allow()) {
            String apply = toggle.getExperiment().getParam("flp_use_loc_exiting_tunnel", "true");
            if (apply.equals("true")) {
                return true;
            }
            return false;
        }
        return true;
    }

    public boolean requestNewBadGpsScene() {
        boolean allowNewGpsScene = false;
        IToggle newSceneApollo = Apollo.getToggle("flp_sdk_new_bad_gps");
        if (newSceneApollo.allow()) {
            // An off toggle gives false, while an allowed toggle without the parameter gives true
            // through the "true" default.
            String apply = newSceneApollo.getExperiment().getParam("enable", "true");
            if (apply.equals("true")) {
                allowNewGpsScene = true;
            } else {
                allowNewGpsScene = false;
            }
        }
        return allowNewGpsScene;
    }

    /**
     * 控制是否打印SensorTrace日志
     */
    public boolean requestSensorTrace4Test() {
        IToggle toggle = Apollo.getToggle("flpsdk_sensor_trace_for_test");
        return toggle.allow();
    }

    /**
     * 控制是否上传蓝牙坐标点，用于统计蓝牙点准度
     */
    public boolean requestUploadBtLoc4Statistics() {
        IToggle toggle = Apollo.getToggle("flpsdk_upload_bluetooth_location_4_statistics");
        return toggle.allow();
    }

    public boolean requestGpsOutInTunnel() {
        boolean requestGpsOutInTunnel = false;
        IToggle toggle = Apollo.getToggle("flp_sdk_gps_out_tunnel");
        if (toggle.allow()) {
            // Unlike requestNewBadGpsScene, the parameter default here is "false", so the
            // parameter must be set explicitly to enable it.
            String apply = toggle.getExperiment().getParam("enable", "false");
            if (apply.equals("true")) {
                requestGpsOutInTunnel = true;
            } else {
                requestGpsOutInTunnel = false;
            }
        }
        return requestGpsOutInTunnel;
    }
}
