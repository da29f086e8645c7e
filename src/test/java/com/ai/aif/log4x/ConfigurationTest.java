/*
 * Checks that settings written to log4x.properties are loaded into the TraceConfig that
 * ConfigManager holds, and that settings left out fall back to their TraceConstants values. It
 * also checks that DefaultLog4xClient hands out inert objects. The @BeforeClass configure must run
 * before either test reads ConfigManager, because the file it writes is the only source of these
 * values.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.client.DefaultLog4xClient;
import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.TraceConstants;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 11 and 19: settings from log4x.properties with defaults for the absent ones, and the no-op
 * client.
 */
public class ConfigurationTest {

    @BeforeClass
    public static void configure() throws Exception {
        // The list mixes spacing styles on purpose: "trace.enabled = true" has spaces around '='
        // and "WEB, ESB" has a space after the comma. Both are expected to be read correctly, and
        // the kafka.-prefixed keys are expected to reach the Kafka properties.
        Log4xTestSupport.configure("trace.enabled = true", "performance.log.enabled=true", "appender=msgFrame",
                "max.file.size=7", "queue.size=9", "batch.size=3", "msg.format.compatible=false", "sample.ratio=0.25",
                "probe.type=SRV", "flush.error.enable=true", "msg.service.filter.includes=a.svc",
                "trace.entrance=WEB, ESB", "monitor.log.interval.ms=1500", "trace.topic=T1",
                "kafka.metadata.broker.list=127.0.0.1:1", "kafka.write.log.file=true");
    }

    @Test
    public void settingsAreReadAndAbsentOnesTakeTheDefaults() {
        TraceConfig config = ConfigManager.getInstance().getTraceConfig();
        assertTrue(config.isTraceEnabled() && config.isPerformanceLogEnabled() && config.isFlushErrorEnable());
        assertEquals("msgFrame", config.getAppender());
        assertEquals(7, config.getMaxFileSize());
        assertEquals(9, config.getQueueSize());
        assertEquals(3, config.getBatchSize());
        assertFalse(config.isMsgFormatCompatible());
        assertEquals(0.25f, config.getRatio(), 0f);
        assertEquals("SRV", config.getProbeType());
        assertEquals("a.svc", config.getServiceIncludes());
        // The entrance "ESB" must match despite the space before it in "WEB, ESB". SRV must not
        // match, because it is the probe type and is not in the entrance list.
        assertTrue(config.isEntrance("ESB") && !config.isEntrance("SRV"));
        assertEquals(1500, config.getMonitorLogIntervalMs());
        assertEquals("T1", config.getTraceTopic());
        // The keys were written as kafka.metadata.broker.list and kafka.write.log.file and come
        // back with the "kafka." prefix stripped. serializer.class was never set, so its string
        // encoder value is a built-in default.
        assertEquals("127.0.0.1:1", config.getKafkaProperties().getProperty("metadata.broker.list"));
        assertEquals("true", config.getKafkaProperties().getProperty("write.log.file"));
        assertEquals("kafka.serializer.StringEncoder", config.getKafkaProperties().getProperty("serializer.class"));

        // None of these four keys is in the file, so each must equal its TraceConstants default.
        assertEquals(TraceConstants.LOG_ENABLED, config.isLogEnabled());
        assertEquals(TraceConstants.METRIC_FLAG, config.getMetricFlag());
        assertEquals(TraceConstants.KAFKA_LOG_TOPIC, config.getLogTopic());
        assertEquals(TraceConstants.BLANK_STRING, config.getServiceExcludes());
        // A Trace built with new picks its probe type up from the loaded settings, here SRV.
        assertEquals("SRV", new Trace().getProbeType());
    }

    @Test
    public void defaultClientDoesNothing() {
        // startTrace and writeLog on this client must run without throwing. getTrace yields a
        // NullTrace that carries a fixed id and a sample flag of -1.
        Log4xClient client = new DefaultLog4xClient();
        Trace trace = client.getTrace();
        client.startTrace(trace);
        client.writeLog(client.getLog());

        assertTrue(trace instanceof NullTrace);
        assertEquals(TraceConstants.NULLTRACE_TRACE_ID, trace.getTraceId());
        assertEquals(-1, trace.getSampleFlag());
        // Starting the NullTrace makes nothing current, and the trace context stays the empty
        // string rather than null.
        assertNull(client.getCurrentTrace());
        assertEquals("", client.getTraceContext());
        assertTrue(client.getLog().getDataMap().isEmpty());
        assertNull(client.getPerformanceLog().getContent());
    }
}
