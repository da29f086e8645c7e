/*
 * Sends two traces through two separate DisruptorMessageSenderImpl instances with the file
 * appender configured. It then polls the trace file until each trace's id appears. Seeing the
 * second trace arrive shows that a sender created later reaches the same file.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.impl.DisruptorMessageSenderImpl;
import org.junit.Test;

import java.io.File;

import static com.ai.aif.log4x.Log4xTestSupport.awaitLine;
import static com.ai.aif.log4x.Log4xTestSupport.field;

/**
 * Job 18: the ring-buffer senders write to the file appender's trace file.
 */
public class DisruptorSenderTest {

    @Test
    public void sentTracesReachTheTraceFile() throws Exception {
        // configure runs before the senders are built, so the appender they feed writes into this
        // test's own folder.
        File traceFile = Log4xTestSupport.fileOf(Log4xTestSupport.configure("appender=file"), "trace");
        DisruptorMessageSenderImpl sender = new DisruptorMessageSenderImpl();
        Trace first = MessageFactory.getInstance().createTrace();
        first.setServiceName("ring.svc");
        Trace second = MessageFactory.getInstance().createTrace();
        sender.send(first);
        // a second sender sends through the same ring buffer
        new DisruptorMessageSenderImpl().send(second);

        // The send returns before the record is written, so awaitLine polls the file for up to 20
        // seconds.
        awaitLine(traceFile, field("id", first.getId()), field("serviceName", "ring.svc"));
        awaitLine(traceFile, field("id", second.getId()));
    }
}
