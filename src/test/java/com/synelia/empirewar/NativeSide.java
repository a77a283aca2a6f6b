package com.synelia.empirewar;

import com.rentatix.common.ShadowNative;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * What the tests read of the native side's stand-in and of the crash log.
 */
public class NativeSide {

    public static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (String[] notification : ShadowNative.getReceived()) {
            names.add(notification[0]);
        }
        return names;
    }

    /**
     * The data of the last notification of that name, or null.
     */
    public static String last(String name) {
        String data = null;
        for (String[] notification : ShadowNative.getReceived()) {
            if (notification[0].equals(name)) {
                data = notification[1];
            }
        }
        return data;
    }

    /**
     * Whether a line of the log under that tag starts with the text.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean crashLogHas(String text) {
        return logged("FirebaseCrashlytics", text);
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Waits up to five seconds for work that another thread does.
     */
    public static boolean await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        return condition.holds();
    }
}
