package com.ai.aif.log4x.util;

import java.nio.charset.StandardCharsets;

/**
 * 字符串工具类，所有方法对null安全。<BR>
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True when Integer.parseInt takes the text, e.g. "1" or "-1".
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Passes the text through UTF-8, so a character that UTF-8 cannot hold (a lone surrogate)
     * becomes '?'. Null stays null.
     */
    public static String toUTF8(String str) {
        return str == null ? null : new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
