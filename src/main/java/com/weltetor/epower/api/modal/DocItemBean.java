/*
 * Carries one agreement document as a plain mutable value: its id, status, sign time, title and
 * body, link text and target, the agree and disagree button labels, a business id, a language, and
 * summary and update texts. PrivacyDataStore hands one of these to its callback after resolving a
 * scene to a document id and finding that id in the response's doc_map. Accessor names keep the
 * snake_case field names, such as getDoc_id and setLink_url.
 */
package com.weltetor.epower.api.modal;

/**
 * 合规协议
 */
public class DocItemBean {

    /**
     * Held as an int, while PrivacyDataStore looks documents up in doc_map by the string id taken
     * from scene_map; that lookup never compares against this field.
     */
    private int doc_id;
    private int status;
    /**
     * An int holds at most 2,147,483,647, so any larger value cannot be stored in this field.
     */
    private int sign_time;
    private String title;
    private String content;
    private String link_text;
    private String link_url;
    private String agree_btn_text;
    private String disagree_btn_text;
    private int biz_id;
    private String lang;
    /**
     * 内容摘要
     */
    private String content_summary;
    /**
     * 更新内容
     */
    private String content_update;

    public int getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(int doc_id) {
        this.doc_id = doc_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSign_time() {
        return sign_time;
    }

    public void setSign_time(int sign_time) {
        this.sign_time = sign_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink_text() {
        return link_text;
    }

    public void setLink_text(String link_text) {
        this.link_text = link_text;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getAgree_btn_text() {
        return agree_btn_text;
    }

    public void setAgree_btn_text(String agree_btn_text) {
        this.agree_btn_text = agree_btn_text;
    }

    public String getDisagree_btn_text() {
        return disagree_btn_text;
    }

    public void setDisagree_btn_text(String disagree_btn_text) {
        this.disagree_btn_text = disagree_btn_text;
    }

    public int getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(int biz_id) {
        this.biz_id = biz_id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getContent_summary() {
        return content_summary;
    }

    public void setContent_summary(String content_summary) {
        this.content_summary = content_summary;
    }

    public String getContent_update() {
        return content_update;
    }

    public void setContent_update(String content_update) {
        this.content_update = content_update;
    }
}
