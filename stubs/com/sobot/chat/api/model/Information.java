/*
 * A plain holder: setters store values as given, getters return them, and appkey and skillSetId
 * can be set but never read back.
 */
package com.sobot.chat.api.model;

import java.util.Map;

/**
 * Stand-in for the Sobot SDK's Information (a chat service, not served): the user's details.
 */
public class Information {
    private String appkey;
    private String uid;
    private String uname;
    private String tel;
    private String skillSetId;
    private String skillSetName;
    private Map<String, String> customInfo;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSkillSetId(String skillSetId) {
        this.skillSetId = skillSetId;
    }

    public String getSkillSetName() {
        return skillSetName;
    }

    public void setSkillSetName(String skillSetName) {
        this.skillSetName = skillSetName;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }
}
