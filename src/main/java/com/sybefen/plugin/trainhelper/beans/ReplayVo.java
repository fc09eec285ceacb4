/*
 * Holds one reply and turns it into the JSON string handed back to a JavaScript callback.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ReplayVo implements Serializable{
    public static final String KEY_COURSEID = "courseID";
    public static final String KEY_REPLYID  = "replyID";
    public static final String KEY_PEOPLEID = "peopleID";
    public static final String KEY_PEOPLENAME = "peopleName";
    public static final String KEY_REPLYTYPE = "replyType";
    public static final String KEY_REPLYCONTENT = "replyContent";

    public String content;
    public String mCourseID;
    public String mReplyID;
    public String mPeopleID;
    public String mPeopleName;
    public int mReplyType;

    /**
     * Copies the six reply fields under the KEY_ constants and adds the caller's openUserId and
     * corpId, then nests them all under replyEssay, giving
     * {"replyEssay":{"courseID":...,"corpId":...}}; mReplyType is put as a number.
     */
    public String createJsCallBackJson(String userOpenID, String userEA) {
        JSONObject object = new JSONObject();
        object.put(KEY_COURSEID, mCourseID);
        object.put(KEY_REPLYID, mReplyID);
        object.put(KEY_PEOPLEID, mPeopleID);
        object.put(KEY_PEOPLENAME, mPeopleName);
        object.put(KEY_REPLYTYPE, mReplyType);
        object.put(KEY_REPLYCONTENT, content);
        object.put("openUserId",userOpenID);
        object.put("corpId", userEA);

        JSONObject resultObj = new JSONObject();
        resultObj.put("replyEssay", object);
        return resultObj.toString();
    }
}
