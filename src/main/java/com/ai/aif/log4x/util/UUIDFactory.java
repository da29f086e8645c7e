package com.ai.aif.log4x.util;

import java.util.UUID;

/**
 * 全局唯一ID生成器。<BR>
 */
public class UUIDFactory {

    /**
     * A unique id of 20 hex characters (80 random bits), as long as NULLTRACE_ID.
     */
    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /**
     * A unique trace id of 24 characters, as long as NULLTRACE_TRACE_ID: a unique id followed by
     * four reserved characters taken from the argument (padded with '0'), e.g. "rsrv".
     */
    public static String createUUID(String reserved) {
        return createUUID() + (reserved + "0000").substring(0, 4);
    }
}
