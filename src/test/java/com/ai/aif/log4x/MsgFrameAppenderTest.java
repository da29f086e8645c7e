/*
 * Configures the msgFrame appender with every kind enabled and writes a log and a performance log
 * between startTrace and finishTrace of a single trace. It then waits on one file per topic under
 * msgframe/. Metric records are not written by the test; they must appear on their own because
 * metric.flag=true.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.TraceConstants;
import org.junit.Test;

import java.io.File;

import static com.ai.aif.log4x.Log4xTestSupport.awaitLine;
import static com.ai.aif.log4x.Log4xTestSupport.field;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 7, 13 and 14 with the msgFrame appender: traces, logs, performance logs and metrics reach
 * their topics through the msgFrame client (the stand-in in stubs/ writes one file a topic).
 */
public class MsgFrameAppenderTest {

    @Test
    public void everyKindOfRecordReachesItsTopic() throws Exception {
        File topics = new File(Log4xTestSupport.configure("trace.enabled=true", "log.enabled=true",
                "performance.log.enabled=true", "metric.flag=true", "appender=msgFrame"), "msgframe");
        Log4xClient client = Log4xManager.client();
        Trace trace = client.getTrace();
        trace.setServiceName("mf.svc");
        client.startTrace(trace);
        Log log = client.getLog();
        log.setContent("mf log");
        client.writeLog(log);
        PerformanceLog performanceLog = client.getPerformanceLog();
        performanceLog.setContent("mf perf");
        client.writePerformanceLog(performanceLog);
        client.finishTrace(true);

        // msg.format.compatible is not set here, and the trace record is expected to come wrapped
        // as a one-element JSON array.
        String traceRecord = awaitLine(new File(topics, TraceConstants.KAFKA_TRACE_TOPIC), field("id", trace.getId()));
        assertTrue(traceRecord.startsWith("[{") && traceRecord.endsWith("}]"));
        awaitLine(new File(topics, TraceConstants.KAFKA_LOG_TOPIC), field("content", "mf log"));
        awaitLine(new File(topics, TraceConstants.KAFKA_PERFORMANCE_LOG_TOPIC), field("content", "mf perf"));
        // The metric record is expected in the same array form and to carry the heap figure.
        awaitLine(new File(topics, TraceConstants.KAFKA_METRIC_TOPIC), "[{", "\"heapUsed\":\"");
    }
}
