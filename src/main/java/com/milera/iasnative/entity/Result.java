/*
 * Carries a status code and message, and copies both into resultJson together with a fixed
 * versionNO field at construction time.
 */
package com.milera.iasnative.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
    public int status;
    public String msg;
    /**
     * Created inline so the constructor's put calls have a target; later changes to status or msg
     * are not copied into it.
     */
    public JSONObject resultJson = new JSONObject();
    public Exam exam;

    public Result(int status, String msg){
        this.status = status;
        this.msg = msg;
        try {
            resultJson.put("status",status);
            resultJson.put("msg",msg);
            //采集版本号
            resultJson.put("versionNO", 1005);
        } catch (JSONException e) {
            // The exception is only printed, so resultJson may be left partly filled.
            e.printStackTrace();
        }
    }
}
