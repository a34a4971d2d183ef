/*
 * Holds the privacy response payload as two maps: scene_map gives a document id for each scene
 * name, and doc_map gives the document for each id. PrivacyDataStore follows the first map into
 * the second.
 */
package com.weltetor.epower.api.modal;

import java.util.HashMap;

/**
 * 隐私政策
 */
public class PrivacyDataBean {

    private HashMap<String, String> scene_map;
    private HashMap<String, DocItemBean> doc_map;

    public HashMap<String, String> getScene_map() {
        return scene_map;
    }

    public void setScene_map(HashMap<String, String> scene_map) {
        this.scene_map = scene_map;
    }

    public HashMap<String, DocItemBean> getDoc_map() {
        return doc_map;
    }

    public void setDoc_map(HashMap<String, DocItemBean> doc_map) {
        this.doc_map = doc_map;
    }

}
