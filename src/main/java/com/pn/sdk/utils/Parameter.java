/*
 * Keeps request parameters sorted by key through TreeMap, so both string and JSON output list them
 * in key order. add and addEncode return this for chaining, and addEncode stores the value
 * URL-encoded.
 */
package com.pn.sdk.utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 *  根据Key排序
 *
 */
public class Parameter extends TreeMap<String, String> {

    /**
     * 添加参数
     * @param name
     * @param value
     * @return Parameter 本身
     */
    public Parameter add(String name, String value) {
        put(name, value);
        return this;
    }

    public Parameter addEncode(String name, String value) {
    	put(name, CometUtility.urlencode(value));
    	return this;
    }
    
    /**
     * Entries become "a=1&b=2" in key order, with the trailing "&" cut off; an empty map gives "".
     */
    public String toParameterString() {
        String str = "";
        Set<Map.Entry<String , String>> sets = this.entrySet();
        for(Map.Entry entry : sets) {
            str += entry.getKey() + "=" + entry.getValue() + "&";
        }
        if(str.endsWith("&")) {
        	str = str.substring(0, str.length()-1);
        }
        return str;
    }

    public String toParameterJson() {
    	return new JSONObject(this).toString();
    }
}
