package com.ai.aif.log4x.message.level;

/**
 * 日志级别，按toInt()由低到高排列，OFF高于其他所有级别。<BR>
 */
public enum Level {
    TRACE(5000), DEBUG(10000), INFO(20000), WARN(30000), ERROR(40000), OFF(Integer.MAX_VALUE);

    private final int level;

    Level(int level) {
        this.level = level;
    }

    public int toInt() {
        return level;
    }

    /**
     * The level of that name, case ignored; DEBUG for null or an unknown name.
     */
    public static Level toLevel(String name) {
        for (Level level : values()) {
            if (level.name().equalsIgnoreCase(name == null ? null : name.trim())) {
                return level;
            }
        }
        return DEBUG;
    }
}
