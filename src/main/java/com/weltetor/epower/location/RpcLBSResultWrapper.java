package com.weltetor.epower.location;

import com.weltetor.epower.api.modal.CityBean;
import com.weltetor.epower.net.BaseRpcResult;

import java.util.List;

/**
 * The LBS server's answer to a city lookup: the status fields of BaseRpcResult and the cities
 * found, best match first.
 */
public class RpcLBSResultWrapper extends BaseRpcResult {
    private List<CityBean> data;

    public List<CityBean> getData() {
        return data;
    }
}
