/*
 * Static readers that take one field from an org.json object and, on any exception, including a
 * missing field, a wrong type or a null object, print the stack trace and return a default instead
 * of throwing.
 */
package com.dalvitia.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    public JsonHelper() {
    }

    /**
     * To get string value from json structure
     *
     * @param json
     * @param fieldname
     * @return string, default = ""
     */
    public static String getJsonString(JSONObject json, String fieldname) {
        String result = "";
        try {
            result = json.getString(fieldname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns an empty list when the field cannot be read as an array; if one element fails, the
     * elements added before it are kept.
     */
    public static ArrayList<String> getJsonStringArray(JSONObject json, String fieldname) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            JSONArray jsonArray = json.getJSONArray(fieldname);
            for (int i = 0; i<jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * To get int value from json structure
     *
     * @param json
     * @param fieldname
     * @return int, default = 0
     */
    public static int getJsonInt(JSONObject json, String fieldname) {
        int result = 0;
        try {
            result = json.getInt(fieldname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static double getJsonDouble(JSONObject json, String fieldname) {
        double nResult = 0;

        try {
            nResult = json.getDouble(fieldname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Reads through getJsonDouble and narrows to float, so the default is 0 here too.
     */
    public static float getJsonFloat(JSONObject json, String fieldname) {
        return (float)getJsonDouble(json, fieldname);
    }

}
