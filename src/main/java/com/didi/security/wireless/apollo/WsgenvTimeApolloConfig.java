/*
 * Supplies the settings for the "wsg_time_wsgenv" event in the same JSON shape SafetyApollo
 * caches: an allow flag plus, when the toggle is on and carries an experiment, the filter keyword,
 * the two time thresholds, the field name and the upload rate. A toggle that is off or missing
 * yields only allow 0.
 */
package com.didi.security.wireless.apollo;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;

import org.json.JSONObject;

public class WsgenvTimeApolloConfig extends SafetyApollo.ApolloConfig {
    @Override
    public String eventId() {
        return "wsg_time_wsgenv";
    }

    /**
     * 数据格式：
     * allow: 是否允许上传的总开关
     * field_time_threshold：上传策略绑定的字段耗时阈值，当上传采集内容时会判断event_type_keyword，如果包含则判断field的值是否大于阈值，满足则日志+1
     * field:具体上传时需要判断的字段
     * wsgenv_time_threshold：采集环境的耗时阈值
     * event_type_keyword：上传事件是否包含阈值，如果包含会将对应的field值与阈值做比较
     * rate：上传比例
     */
    @Override
    protected String readToggle() {
        String toggle = null;
        try {
            JSONObject eventIdJo = new JSONObject();
            IToggle iToggle = Apollo.getToggle(eventId(), false);
            // A null toggle counts as off, so the output is {"allow":0} rather than an error.
            if (iToggle != null && iToggle.allow()) {
                eventIdJo.put("allow", 1);
                IExperiment exp = iToggle.getExperiment();
                // Without an experiment, the output is just {"allow":1}, with no thresholds or
                // rate.
                if (exp != null) {
                    //上传事件过滤
                    eventIdJo.put("event_type_keyword", exp.getStringParam("event_type_keyword", ""));
                    // Each parameter has its own default: empty strings for the keyword and field,
                    // 0 for both thresholds and 0.0 for the rate.
                    eventIdJo.put("wsgenv_time_threshold", exp.getIntParam("wsgenv_time_threshold", 0));
                    eventIdJo.put("field_time_threshold", exp.getIntParam("field_time_threshold", 0));
                    eventIdJo.put("field", exp.getStringParam("field", ""));
                    eventIdJo.put("rate", exp.getDoubleParam("rate", 0d));
                }
            } else {
                eventIdJo.put("allow", 0);
            }
            toggle = eventIdJo.toString();
        } catch (Throwable t) {
        }
        // Null after any exception, so no cache file is written for that run.
        return toggle;
    }
}
