package com.didi.onehybrid.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call across the bridge: which module and function, the arguments as JSON array text, and
 * where the call came from ("fusion", "previous" or "ancient", which decides how callbacks are
 * answered).
 */
public class InvokeMessage {

    private String moduleName;
    private String functionName;
    private String args;
    private String invokeFrom;
    private String orgProtocol;
    private String traceId;
    private String previousCallId;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setInvokeFrom(String invokeFrom) {
        this.invokeFrom = invokeFrom;
    }

    void setOrgProtocol(String orgProtocol) {
        this.orgProtocol = orgProtocol;
    }

    void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    void setPreviousCallId(String previousCallId) {
        this.previousCallId = previousCallId;
    }

    public String moduleName() {
        return moduleName;
    }

    public String functionName() {
        return functionName;
    }

    public String args() {
        return args;
    }

    public String invokeFrom() {
        return invokeFrom;
    }

    /**
     * The message exactly as the page sent it.
     */
    public String orgProtocol() {
        return orgProtocol;
    }

    public String traceId() {
        return traceId;
    }

    public String previousCallId() {
        return previousCallId;
    }

    /**
     * The arguments as Java values: JSON objects and arrays stay org.json types, JSON null becomes
     * null, numbers keep the type org.json parsed them to (Integer when they fit). Empty or
     * unreadable args give an empty array.
     */
    public Object[] getArgsForNative() {
        if (args == null || args.isEmpty()) {
            return new Object[0];
        }
        try {
            JSONArray array = new JSONArray(args);
            Object[] values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) {
                Object value = array.get(i);
                values[i] = value == JSONObject.NULL ? null : value;
            }
            return values;
        } catch (JSONException e) {
            e.printStackTrace();
            return new Object[0];
        }
    }

    @Override
    public String toString() {
        return "InvokeMessage{module=" + moduleName + ", function=" + functionName
                + ", args=" + args + ", from=" + invokeFrom + ", traceId=" + traceId
                + (previousCallId == null ? "" : ", callId=" + previousCallId) + "}";
    }
}
