/*
 * With sample.ratio=0.5, five root traces are each started and finished, and a leaf is logged
 * inside root 2. Roots 1, 3 and 5 are expected in the trace file and roots 2 and 4 are not. The
 * leaf must be written even though its chain is the unsampled root 2.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.format.Trace;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.ai.aif.log4x.Log4xTestSupport.awaitLine;
import static com.ai.aif.log4x.Log4xTestSupport.field;
import static com.ai.aif.log4x.Log4xTestSupport.hasLine;
import static org.junit.Assert.assertEquals;

/**
 * Jobs 4 and 8: with a ratio of 0.5 (n = 2) root chains 1, 3, 5 are written, and a leaf trace is
 * written even inside an unsampled chain.
 */
public class SamplingTest {

    private static File traceFile;

    @BeforeClass
    public static void configure() throws Exception {
        traceFile = Log4xTestSupport.fileOf(
                Log4xTestSupport.configure("trace.enabled=true", "appender=file", "sample.ratio=0.5"), "trace");
    }

    @Test
    public void everySecondRootChainAndEveryLeafIsWritten() throws Exception {
        Log4xClient client = Log4xManager.client();
        List<Trace> roots = new ArrayList<Trace>();
        Trace leaf = null;
        for (int i = 1; i <= 5; i++) {
            Trace root = client.getTrace();
            root.setServiceName("root." + i);
            client.startTrace(root);
            // The leaf is logged while root 2 is current, so it sits inside an unsampled chain.
            if (i == 2) {
                leaf = client.getTrace();
                leaf.setServiceName("leaf");
                client.logTrace(leaf);
            }
            client.finishTrace(true);
            roots.add(root);
        }

        awaitLine(traceFile, field("id", leaf.getId()), field("callType", "Leaf"));
        // Waiting for root 5's line first means the file is read only after the last sampled root
        // has landed, so roots 2 and 4 being missing can be taken as unsampled rather than still
        // pending.
        awaitLine(traceFile, field("id", roots.get(4).getId()));
        StringBuilder written = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // An 'x' marks a root found in the file and '-' one missing, so the expected pattern
            // for roots 1 to 5 is "x-x-x".
            written.append(hasLine(traceFile, field("id", roots.get(i).getId())) ? 'x' : '-');
        }
        assertEquals("x-x-x", written.toString());
    }
}
