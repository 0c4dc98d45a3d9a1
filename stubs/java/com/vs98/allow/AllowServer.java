package com.vs98.allow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the maker's server that says whether a device may be used with the app. That server
 * can't be had, so this one refuses every device: a JSON AllowBean {result, msg, illegal} that lists
 * the asked ID as illegal.
 */
public class AllowServer {

    public static String query(String devId) {
        JsonArray illegal = new JsonArray();
        illegal.add(devId);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", "device not allowed");
        answer.add("illegal", illegal);
        return answer.toString();
    }
}
