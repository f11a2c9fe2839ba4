/*
 * Keeps a persisted list of event names that have already been tracked, so that a repeated name
 * can be suppressed. The singleton's constructor loads the list from PnSP, where it is stored as a
 * JSON string array, and parses it with Gson. trackedEvent checks each incoming name, appends
 * unseen names and writes the whole list back through saveTrackedEventToSP. clearTrackedList drops
 * only the in-memory list. The next new name saved afterwards overwrites the stored list with just
 * the names added since the clear.
 */
package com.pn.sdk.thirdHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 对重复的eventName事件根据标记进行统计
 */
public class PnEventHelper {

    private static final String TAG = "PnSDK EventHelper";
    private static PnEventHelper instance;

    /**
     * Raw List holding the event-name Strings. It is non-null after construction and is null only
     * between clearTrackedList and the next trackedEvent call.
     */
    private List trackedEventList;

    //缓存已统计的事件
    private String EVENT_TRACKED = "envent_tracked";


    /**
     * Lazily builds the single instance, re-checking inside a class-level lock so that concurrent
     * first calls create only one object.
     */
    public static PnEventHelper getInstance() {
        PnLog.v(TAG, "EventHelper getInstance");
        if (instance == null) {
            synchronized (PnEventHelper.class) {
                if (instance == null) {
                    instance = new PnEventHelper();
                }
            }
        }
        return instance;
    }

    private PnEventHelper() {
        PnLog.d(TAG, "**--EventHelper()--**");
        String savedTrackedEvents = "";
        // PnSP.get returns an Object, so the value is cast to String. The default "" is returned
        // when nothing has been saved yet.
        savedTrackedEvents = (String) PnSP.get(EVENT_TRACKED, "");
        //转换,获取所有已统计事件
        PnLog.d(TAG, "EventHelper()>> SP getTrackedEvent: " + savedTrackedEvents);
        try {
            Gson gson = new Gson();

            Type type = new TypeToken<List<String>>() {
            }.getType();//针对list<String>


            // Gson returns null for an empty string, so a first run also falls into the fresh-list
            // branch below.
            trackedEventList = gson.fromJson(savedTrackedEvents, type);
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.e(TAG, "保存已统计事件的json串转换成List时发生异常！");
        }

        // A null or empty result, from no saved data or a failed parse, is replaced by a new empty
        // list.
        if (trackedEventList != null && trackedEventList.size() > 0) {
            PnLog.d(TAG, "EventHelper()>> SP getTrackedEventList size " + trackedEventList.size());
        } else {
            trackedEventList = new ArrayList();
            PnLog.d(TAG, "EventHelper()>> SP trackedEventList is null , 实例化trackedEventList ");
        }

    }


    /**
     * 目前只拦截dup后标，参数eventName，不检测所属lis
     */
    public boolean trackedEvent(String eventName) {

        // Returns true only when the name was already recorded, which tells the caller to skip it.
        // Names containing "dup" anywhere return false and are never stored, so they always pass.
        // For example, a first call with "level_up" returns false and saves it, and a second call
        // returns true. eventName must not be null, because isEmpty is called on it.
        PnLog.d(TAG, "**--check hasTrack()--**");

        //01 过滤有后缀标记dup的事件
        if (!eventName.isEmpty() && eventName.contains("dup")) {
            //含dup
            PnLog.d(TAG, "eventName contains dup , return false");
            return false;
        }


        //02 查询该事件是否已统计，已统计就直接return true
        if (trackedEventList != null && trackedEventList.indexOf(eventName) != -1) {
            // indexOf compares with equals, so the match is exact and case-sensitive.
            PnLog.d(TAG, "已统计，取消执行跟踪事件：" + eventName);
            return true;
        } else {
            PnLog.d(TAG, "trackedEventList add eventName: " + eventName);
            if (trackedEventList == null) {
                trackedEventList = new ArrayList();
            }
            trackedEventList.add(eventName);
            // Each newly added name rewrites the whole serialized list in PnSP.
            saveTrackedEventToSP();
        }

        return false;
    }

    /**
     * An empty list is never written. If serialization fails, trackedEventStr stays "" and that
     * empty string is what gets stored.
     */
    private void saveTrackedEventToSP() {

        PnLog.d(TAG, "**--saveTrackedEventToSP()--**");

        if (trackedEventList == null || trackedEventList.size() == 0) {
            PnLog.d(TAG, "saveTrackedEventToSP()>> trackedEventList is null, return");
            return;
        }

        String trackedEventStr = "";

        try {

            Gson gson = new Gson();
            Object trackedEventObj = null;

            try {
                // Produces a JSON array such as ["a","b"], which the constructor's TypeToken parse
                // reads back.
                trackedEventObj = gson.toJson(trackedEventList);// 要保存的list对象

            } catch (Exception e) {
                e.printStackTrace();
                PnLog.e(TAG, "保存已统计事件的List对象转换成json串时发生异常");
            }

            if (trackedEventObj != null) {
                trackedEventStr = trackedEventObj.toString();
                PnLog.d(TAG, "saveTrackedEventToSP()>> trackedEventStr: " + trackedEventStr);
            } else {
                PnLog.d(TAG, "saveTrackedEventToSP()>> trackedEventList to Object faild! ");
            }

        } catch (Exception e) {
            PnLog.e(TAG, "saveTrackedEventToSP()>> trackedEventList to String faild! ");
        }
        PnLog.d(TAG, "saveTrackedEventToSP()>> sp save trackedEventStr: " + trackedEventStr);

        PnSP.put(EVENT_TRACKED, trackedEventStr);
    }


    /**
     * Empties and nulls the in-memory list only; the copy in PnSP is left as it is.
     */
    public void clearTrackedList() {

        PnLog.v(TAG, "**--clearTrackedList()--**");

        if (trackedEventList == null || trackedEventList.size() <= 0) {
            return;
        }
        PnLog.d(TAG, "clearTrackedList()");
        trackedEventList.clear();
        trackedEventList = null;
    }

}
