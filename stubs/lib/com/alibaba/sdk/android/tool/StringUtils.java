// Stand-in for the Aliyun push SDK's string helper (not served). Own code written from the
// callers (AccountSettingsFragment, AccountSettingsClickHandler).
package com.alibaba.sdk.android.tool;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
