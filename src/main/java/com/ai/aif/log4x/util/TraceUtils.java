package com.ai.aif.log4x.util;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.Filter;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * trace公共工具类。<BR>
 */
public class TraceUtils {

    /**
     * JVM property that names this server; its output goes under a folder of that name.
     */
    private static final String JVM_SERVER_NAME = "server.name";

    private static final String DEFAULT_SERVER_NAME = "default";

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    /**
     * The server.ip JVM property, then the CSF_APP_SERVER_IP environment variable, then this
     * host's address.
     */
    public static String getHostIp() {
        String ip = System.getProperty(TraceConstants.Config.JVM_SERVER_IP);
        if (StringUtils.isBlank(ip)) {
            ip = System.getenv(TraceConstants.Config.ENV_SERVER_IP);
        }
        if (StringUtils.isBlank(ip)) {
            try {
                ip = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                ip = TraceConstants.BLANK_STRING;
            }
        }
        return ip;
    }

    /**
     * The server.name JVM property, or "default" when it is not set.
     */
    public static String getCurrServerName() {
        String name = System.getProperty(JVM_SERVER_NAME);
        return StringUtils.isBlank(name) ? DEFAULT_SERVER_NAME : name;
    }

    /**
     * True when an includes list is set and the trace's service is not in it.
     */
    public static boolean ignoredByKeyServiceFilter(Trace trace) {
        String includes = ConfigManager.getInstance().getTraceConfig().getServiceIncludes();
        return StringUtils.isNotBlank(includes) && !listFilter(includes).match(trace.getServiceName());
    }

    /**
     * True for a trace whose service is in the excludes list.
     */
    public static boolean ignoreMessage(Message message) {
        String excludes = ConfigManager.getInstance().getTraceConfig().getServiceExcludes();
        return message instanceof Trace && listFilter(excludes).match(((Trace) message).getServiceName());
    }

    /**
     * Matches the names of a comma-separated list, such as services or probe types; a blank list
     * matches none.
     */
    @SuppressWarnings("unchecked")
    public static Filter<String> listFilter(String list) {
        if (StringUtils.isBlank(list)) {
            return Filter.UNMATCHED;
        }
        final Set<String> names = new HashSet<String>(Arrays.asList(list.trim().split("\\s*,\\s*")));
        return new Filter<String>() {
            @Override
            public boolean match(String name) {
                return names.contains(name);
            }
        };
    }

    /**
     * The stack trace of the throwable, one line an element.
     */
    public static String[] render(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString().split("\r?\n");
    }
}
