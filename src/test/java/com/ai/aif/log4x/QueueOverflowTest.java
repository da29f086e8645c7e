/*
 * queue.size=1 together with a 1 ms monitor interval makes the queue overflow quickly. The test
 * sends batches of 200 traces until a Monitor record appears in the trace file or 20 seconds pass.
 * System.err is captured during the flood so the test can assert that discarding prints nothing
 * there, and it is restored in finally.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.format.Trace;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ai.aif.log4x.Log4xTestSupport.field;
import static com.ai.aif.log4x.Log4xTestSupport.hasLine;
import static com.ai.aif.log4x.Log4xTestSupport.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: with the file appender, a full queue is reported in a Monitor record on the trace file.
 */
public class QueueOverflowTest {

    private static File traceFile;

    @BeforeClass
    public static void configure() throws Exception {
        traceFile = Log4xTestSupport.fileOf(Log4xTestSupport.configure("trace.enabled=true", "appender=file",
                "queue.size=1", "monitor.log.interval.ms=1"), "trace");
    }

    @Test
    public void discardedMessagesAreReportedThroughTheTraceFile() throws Exception {
        Log4xClient client = Log4xManager.client();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // autoFlush=true sends every print to the buffer straight away, so nothing written to
        // stderr is missed.
        System.setErr(new PrintStream(errors, true));
        try {
            long end = System.currentTimeMillis() + 20000;
            // The trace file is rechecked only between batches, so up to 200 more traces can be
            // sent after the Monitor record lands.
            while (!hasLine(traceFile, field("msgType", "Monitor")) && System.currentTimeMillis() < end) {
                for (int i = 0; i < 200; i++) {
                    Trace trace = client.getTrace();
                    trace.setServiceName("busy.svc");
                    client.startTrace(trace);
                    client.finishTrace(true);
                }
            }
        } finally {
            System.setErr(err);
        }

        assertEquals("", errors.toString());
        for (String line : lines(traceFile)) {
            // The Monitor record holds totalMsgNum and discardMsgNum as bare JSON numbers, and the
            // first line carrying them must show both above zero. If the loop timed out without a
            // Monitor record, the method reaches the AssertionError instead.
            Matcher monitor = Pattern.compile("\"totalMsgNum\":(\\d+),\"discardMsgNum\":(\\d+)").matcher(line);
            if (monitor.find()) {
                assertTrue(line, Long.parseLong(monitor.group(1)) > 0 && Long.parseLong(monitor.group(2)) > 0);
                return;
            }
        }
        throw new AssertionError("no Monitor record in " + traceFile);
    }
}
