/*
 * Loads log4x.properties once into a shared TraceConfig and, at that moment, reports the trace and
 * log switches to standard output and starts background threads. getInstance runs this
 * initialization on its first call under a lock. getTraceConfig returns the static config, which
 * only initialize assigns, so it stays null until getInstance has run.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.message.transport.thread.DelLogFileTask;
import com.ai.aif.log4x.message.transport.thread.MetricWatchThread;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * log4x.properties配置文件管理器。<BR>
 * 
 */
public class ConfigManager {
    private static ConfigManager _instance = null;
    private static String configFile = "log4x.properties";
    private static TraceConfig traceConfig;
    private static volatile Boolean isInit = false;

    public static ConfigManager getInstance() {
        if (isInit.equals(false)) {
            synchronized (isInit) {
                if (isInit.equals(false)) {
                    initialize();
                    // Set before isInit, so a thread that sees isInit true also sees the instance.
                    _instance = new ConfigManager();
                    isInit = true;
                }
            }
        }

        return _instance;
    }

    private static void initialize() {
        traceConfig = loadConfigFromProperties();

        if (traceConfig.isTraceEnabled()) {
            System.out.println("[" + TraceUtils.getDateTime() + "] [Log4x:initialize]  log4x trace is enabled.");
        } else {
            System.out.println("[" + TraceUtils.getDateTime() + "] [Log4x:initialize]  log4x trace is disabled.");
        }

        if (traceConfig.isLogEnabled()) {
            System.out.println("[" + TraceUtils.getDateTime() + "] [Log4x:initialize]  log4x log is enabled.");
        } else {
            System.out.println("[" + TraceUtils.getDateTime() + "] [Log4x:initialize]  log4x log is disabled.");
        }

        // The log file cleanup task starts only when the appender is exactly "file"; calling
        // equals on the literal also copes with a null appender.
        if ("file".equals(traceConfig.getAppender())) {
            new DelLogFileTask().start();
        }

        if (traceConfig.getMetricFlag()) {
            new MetricWatchThread().start();
        }
    }

    /*
     * trace 配置参数读取
     */
    private static TraceConfig loadConfigFromProperties() {
        TraceConfig traceConfig = new TraceConfig();
        InputStream inStream = null;

        try {
            // Tries the thread's context class loader first, then this class's own;
            // Class.getResourceAsStream resolves a relative name like this one against the class's
            // package path.
            inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(configFile);
            if (inStream == null) {
                inStream = ConfigManager.class.getResourceAsStream(configFile);
            }

            if (inStream != null) {
                Properties props = new Properties();
                props.load(inStream);

                return new TraceConfig(props);
            } else {
                // With no file found, the default-constructed TraceConfig is returned, so
                // initialization goes ahead with whatever defaults TraceConfig sets.
                return traceConfig;
            }
        } catch (IOException e) {
            System.out.println("Warning!!!  " + configFile + " is not found!");

            return traceConfig;
        } finally {
            if (inStream != null) {
                try {
                    // Close failures are ignored so they cannot replace the value already being
                    // returned.
                    inStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public TraceConfig getTraceConfig() {
        return traceConfig;
    }
}
