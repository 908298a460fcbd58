package com.symedor.signply.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilParam {
    /**
     * A missing key makes opt() return null, so the default value is returned. getString converts
     * non-string values, so a number comes back as its text.
     */
    public static String getStringParameterResponse(JSONObject response, String key, String defaultValue) throws JSONException {
        if(response.opt(key) != null) return response.getString(key);
        else return defaultValue;
    }

    /**
     * getInt also accepts numeric strings; a non-numeric value throws JSONException.
     */
    public static Integer getIntegerParameterResponse(JSONObject response, String key, Integer defaultValue) throws JSONException {
        if(response.opt(key) != null) return response.getInt(key);
        else return defaultValue;
    }
}
