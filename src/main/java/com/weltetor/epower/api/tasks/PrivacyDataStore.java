/*
 * Fetches the privacy document for a scene and reports it through the caller's callback. loadData
 * sends a PrivacyTask, parses the raw response string, maps the scene to a document id through
 * scene_map and that id to a DocItemBean through doc_map, then delivers the bean and stores it
 * under the scene. A nonzero errno or any missing link in that chain ends in an error callback
 * with code 900.
 */
package com.weltetor.epower.api.tasks;

import android.text.TextUtils;

import com.core.network.callback.ApiCallback;
import com.didioil.biz_core.network.compatible.AbsProCallback;
import com.weltetor.epower.api.modal.DocItemBean;
import com.weltetor.epower.api.modal.PrivacyResponseBean;
import com.weltetor.epower.utils.ResponseParser;

import java.util.HashMap;

public class PrivacyDataStore {

    /**
     * Keyed by scene and written only after a successful load; loading the same scene again
     * replaces the earlier entry.
     */
    private HashMap<String, DocItemBean> mPrivacyMap = null;

    public PrivacyDataStore() {
        mPrivacyMap = new HashMap<>();
    }

    public void loadData(final String scene,final ApiCallback<DocItemBean> callback) {
        new PrivacyTask(scene, new AbsProCallback<String>() {
            @Override
            public void onSuccess(String data) {
                String docId = null;
                DocItemBean result = null;
                PrivacyResponseBean response = ResponseParser.parseStringToObject(data);
                // With a nonzero errno docId stays null, so the checks below go straight to the
                // error callback.
                if (response.getErrno() == 0) {
                    if (response.getData() == null) {
                        docId = null;
                    } else if (response.getData().getScene_map() == null) {
                        docId = null;
                    } else if (response.getData().getScene_map().get(scene) == null) {
                        docId = null;
                    } else if (TextUtils.isEmpty(response.getData().getScene_map().get(scene))) {
                        docId = null;
                    } else {
                        docId = response.getData().getScene_map().get(scene);
                    }
                }
                // A non-empty docId can only come from the branch above with errno 0 and non-null
                // data, so the doc_map lookups below never run on null data.
                if (TextUtils.isEmpty(docId)) {
                    docId = null;
                } else if (response.getData().getDoc_map() == null) {
                    result = null;
                } else if (response.getData().getDoc_map().get(docId) == null) {
                    result = null;
                } else {
                    result = response.getData().getDoc_map().get(docId);
                }
                // The callback runs before the map is updated, so a callback that reads
                // mPrivacyMap does not yet see this result.
                if (!TextUtils.isEmpty(docId) && result!=null) {
                    callback.onSuccess(result);
                    mPrivacyMap.put(scene, result);
                } else {
                    callback.onError("解析协议失败", 900);
                }
            }
            @Override
            public void onError(String msg, int code) {
                // Base class handling runs first, then the transport's message and code go to the
                // caller unchanged.
                super.onError(msg, code);
                callback.onError(msg, code);
            }
        }).exe();
    }

}
