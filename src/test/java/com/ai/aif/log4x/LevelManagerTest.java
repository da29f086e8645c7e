/*
 * Uses show, not configure, so the properties file is only placed on the classpath; the first
 * Log4xManager.client() call makes log4x read it. The assertions expect the longest configured
 * package matching the class name to decide the level, with matching done on package boundaries.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.level.Level;
import com.ai.aif.log4x.message.level.LevelManager;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: package log levels, asked before any other part of log4x has read the settings.
 */
public class LevelManagerTest {

    @Test
    public void theLongestConfiguredPackageDecidesTheLevel() throws Exception {
        // Entries take the form LEVEL:package. com.ai.bare has no level and must still let DEBUG
        // through, and OFF blocks even ERROR. com.ai.y.Bar falls back to com.ai at INFO.
        // com.aix.Foo must not match com.ai, and a class matching no entry has ERROR off.
        Log4xTestSupport.show("bus.log.level=INFO:com.ai,DEBUG:com.ai.x,com.ai.bare,OFF:com.ai.off,WARN:com.ai.z");
        Log4xManager.client();
        LevelManager levels = LevelManager.getInstance();
        assertTrue(levels.isLogEnabled("com.ai.x.Foo", Level.DEBUG));
        assertFalse(levels.isLogEnabled("com.ai.z.Baz", Level.DEBUG));
        assertTrue(levels.isLogEnabled("com.ai.z.Baz", Level.WARN));
        assertTrue(levels.isLogEnabled("com.ai.y.Bar", Level.INFO));
        assertTrue("a bare package gets the default level", levels.isLogEnabled("com.ai.bare.K", Level.DEBUG));
        assertFalse(levels.isLogEnabled("com.ai.off.K", Level.ERROR));
        assertFalse(levels.isLogEnabled("com.aix.Foo", Level.ERROR));
        assertFalse(levels.isLogEnabled("org.other.Q", Level.ERROR));
    }
}
