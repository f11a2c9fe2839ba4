package com.pn.sdk.permissions.baselibrary.runtime;

import com.pn.sdk.utils.PnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the runtime permissions for the player, by group: READ and WRITE_EXTERNAL_STORAGE are both
 * "STORAGE". Each group has the translation key "PERMISSION_<group>".
 */
public class Permission {

    private static final String[][] GROUPS = {
            {"CAMERA", "android.permission.CAMERA"},
            {"MICROPHONE", "android.permission.RECORD_AUDIO"},
            {"STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
            {"LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
            {"PHONE", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"},
            {"CONTACTS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
            {"CALENDAR", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},
            {"SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS"},
            {"NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS"},
    };

    /**
     * One translation key per permission, in their order: "android.permission.CAMERA" gives
     * "PERMISSION_CAMERA"; a permission of no group is named by its last part.
     */
    public static List<String> transformTextKey(String[] permissions) {
        List<String> keys = new ArrayList<>();
        for (String permission : permissions) {
            keys.add("PERMISSION_" + group(permission));
        }
        return keys;
    }

    /**
     * The translated names of the permissions' groups, each once.
     */
    public static List<String> showTextKey(String[] permissions) {
        List<String> texts = new ArrayList<>();
        for (String key : transformTextKey(permissions)) {
            String text = PnUtils.getTextTranslate(key);
            if (!texts.contains(text)) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static String group(String permission) {
        for (String[] group : GROUPS) {
            for (int i = 1; i < group.length; i++) {
                if (group[i].equals(permission)) {
                    return group[0];
                }
            }
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
