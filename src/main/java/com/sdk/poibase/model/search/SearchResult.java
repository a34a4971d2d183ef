/*
 * Serializable result of an address search that is handed back to the caller. It carries the
 * picked POI with its parent, optional waypoint and top-list data, the search parameters used, and
 * flags and strings describing how the result was chosen and where to go next.
 */
package com.sdk.poibase.model.search;

import com.sdk.poibase.AddressParam;

import java.io.Serializable;

public class SearchResult implements Serializable {
    public static final int TYPE_ADDRESS = 1;

    public static final String EXTRA_ADDRESS_RESULE = "ExtraSearchResult";

    public static final String JUMP_TYPE_DETAIL = "detail";
    public static final String JUMP_TYPE_LINE = "line";
    public static final String JUMP_TYPE_TOP_LIST = "top_list";
    public static final String JUMP_TYPE_SEARCH_RESULT = "search_result";
    public static final String JUMP_TYPE_NAV = "nav";

    public static final String OPEN_ASSISTANT_TYPE = "voice_assistant";


    public int type = TYPE_ADDRESS;

    public RpcPoiWithParent address;

    public WayPointInfo wayPointInfo;

    public boolean isRec;

    public boolean isCollection;

    public String jumpType;

    public int requestCode;

    public String openType;

    public String openAddressKey;

    public TopListInfo topListInfo;

    public AddressParam searchParam;

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1740750775605478279L;

    /**
     * openType, topListInfo and searchParam are not included in the output.
     */
    @Override
    public String toString() {
        return "SearchResult{" +
                "type=" + type +
                ", address=" + address +
                ", wayPointInfo=" + wayPointInfo +
                ", isRec=" + isRec +
                ", isCollection=" + isCollection +
                ", jumpType='" + jumpType + '\'' +
                ", requestCode=" + requestCode +
                ", openAddressKey=" + openAddressKey +
                '}';
    }
}
