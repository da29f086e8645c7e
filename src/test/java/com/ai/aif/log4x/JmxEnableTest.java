/*
 * Configures only appender=msgFrame, so traces, logs and performance logs start disabled. It
 * registers a TraceMonitor on the platform MBean server and turns all three on through JMX invoke,
 * then writes one record of each kind and reads them back from the per-topic files under
 * msgframe/. The writes before the invoke loop make the client run with every kind disabled first,
 * so the switch happens while the client is running.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.mbean.TraceMonitor;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.TraceConstants;
import org.junit.Test;

import java.io.File;
import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import static com.ai.aif.log4x.Log4xTestSupport.awaitLine;
import static com.ai.aif.log4x.Log4xTestSupport.field;

/**
 * Job 12: traces, logs and performance logs, all off at start, are written once the host
 * application's TraceMonitor turns them on.
 */
public class JmxEnableTest {

    @Test
    public void kindsTurnedOnAfterStartAreWritten() throws Exception {
        File topics = new File(Log4xTestSupport.configure("appender=msgFrame"), "msgframe");
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.ai.aif.log4x:type=TraceMonitor");
        server.registerMBean(new TraceMonitor(), name);
        Log4xClient client = Log4xManager.client();
        // the application is running, with every kind off, when they are turned on
        client.writeLog(client.getLog());
        client.logTrace(client.getTrace());

        // invoke matches operations by parameter type names. boolean.class.getName() is "boolean",
        // so the signature matches a primitive boolean parameter, while the argument itself is
        // autoboxed to Boolean.
        String[] flag = {boolean.class.getName()};
        for (String operation : new String[] {"flushTraceEnableConfig", "flushLogEnableConfig",
                "flushPerformanceLogEnableConfig"}) {
            server.invoke(name, operation, new Object[] {true}, flag);
        }
        Log log = client.getLog();
        log.setContent("after");
        client.writeLog(log);
        PerformanceLog performanceLog = client.getPerformanceLog();
        performanceLog.setContent("perf after");
        client.writePerformanceLog(performanceLog);
        Trace trace = client.getTrace();
        trace.setServiceName("jmx.svc");
        // The trace goes through startTrace and finishTrace(true) rather than logTrace, and is
        // then looked up on the trace topic by its id.
        client.startTrace(trace);
        client.finishTrace(true);

        awaitLine(new File(topics, TraceConstants.KAFKA_LOG_TOPIC), field("content", "after"));
        awaitLine(new File(topics, TraceConstants.KAFKA_PERFORMANCE_LOG_TOPIC), field("content", "perf after"));
        awaitLine(new File(topics, TraceConstants.KAFKA_TRACE_TOPIC), field("id", trace.getId()));
    }
}
