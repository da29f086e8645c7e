/*
 * Binds a free port and releases it so nothing listens there, points the Kafka appender at that
 * port, and calls KafkaProducer.produce directly with a listener that records only the result
 * type. produce is expected to return normally and to add one "ERROR" per message, whether it is
 * given a single message or a list.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.util.TraceConstants;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * A send to a broker that does not answer reaches the listener as ERROR, not the caller.
 */
public class KafkaUnreachableTest {

    @Test
    public void failedSendReachesTheListenerOnly() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Log4xTestSupport.configure("trace.enabled=true", "appender=kafka", "kafka.metadata.broker.list=127.0.0.1:" + port);
        List<String> results = new CopyOnWriteArrayList<String>();
        KafkaProducer producer = new KafkaProducer(TraceConstants.KAFKA_TRACE_TOPIC, (type, message) -> results.add(type));

        producer.produce(MessageFactory.getInstance().createTrace());
        // The check runs straight after produce, with no waiting, so the failure must reach the
        // listener before produce returns.
        assertEquals(Arrays.asList("ERROR"), results);
        producer.produce(Arrays.<Message>asList(MessageFactory.getInstance().createTrace(), MessageFactory.getInstance().createTrace()));
        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), results);
    }
}
