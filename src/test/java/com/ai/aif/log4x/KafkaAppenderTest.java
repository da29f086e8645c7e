/*
 * Starts ZooKeeper and one Kafka broker on loopback in @BeforeClass, then points log4x at that
 * broker with appender=kafka. It also captures log4j messages from the KafkaProducer class so a
 * test can see what gets logged when a send is acknowledged. Topics are read back through await,
 * which opens a new consumer on each call. @AfterClass stops the broker before ZooKeeper.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.transport.impl.DisruptorMessageSenderImpl;
import com.ai.aif.log4x.util.TraceConstants;
import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.ai.aif.log4x.Log4xTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Jobs 1, 6, 7, 13, 14 and 18 on a real Kafka broker, started here on loopback with its ZooKeeper.
 */
public class KafkaAppenderTest {

    private static ServerCnxnFactory zooKeeper;
    private static KafkaServerStartable broker;
    private static String brokerList;
    private static final List<String> slf4jLines = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startBroker() throws Exception {
        // The data folder under target/ holds ZooKeeper's snapshot and log data and the broker's
        // logs, and is left in place after the run.
        File dir = Files.createTempDirectory(new File("target").toPath(), "kafka-").toFile();
        // Port 0 lets ZooKeeper pick a free port, read back later with getLocalPort. 16 is the
        // client connection limit, and 500 is the tick time in milliseconds.
        zooKeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 16);
        zooKeeper.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500));
        int port;
        // The broker must be told its port in advance, so the OS picks a free one through a
        // ServerSocket, which is closed so the broker can bind to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        brokerList = "127.0.0.1:" + port;
        Properties props = new Properties();
        props.setProperty("broker.id", "0");
        props.setProperty("zookeeper.connect", "127.0.0.1:" + zooKeeper.getLocalPort());
        props.setProperty("listeners", "PLAINTEXT://" + brokerList);
        props.setProperty("log.dirs", new File(dir, "logs").getPath());
        // There is only one broker, so the internal offsets topic needs a replication factor of 1
        // before consumer groups can store offsets.
        props.setProperty("offsets.topic.replication.factor", "1");
        broker = new KafkaServerStartable(KafkaConfig.fromProps(props));
        broker.startup();

        // Rendered messages of the KafkaProducer logger are collected into a CopyOnWriteArrayList,
        // which can be appended from another thread while a test reads it. requiresLayout returns
        // false because only the rendered message is used.
        org.apache.log4j.Logger.getLogger(KafkaProducer.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                slf4jLines.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        // acks=1 lets the broker acknowledge each send, and the test later expects the root trace
        // to reach the produced state and its id to appear among the captured log lines.
        Log4xTestSupport.configure("trace.enabled=true", "log.enabled=true", "performance.log.enabled=true",
                "metric.flag=true", "appender=kafka", "kafka.metadata.broker.list=" + brokerList,
                "kafka.request.required.acks=1", "kafka.message.send.max.retries=10", "kafka.write.log.file=true");
    }

    @AfterClass
    public static void stopBroker() {
        broker.shutdown();
        zooKeeper.shutdown();
    }

    @Test
    public void recordsReachTheirTopics() throws Exception {
        Log4xClient client = Log4xManager.client();
        // sub is started while root is current, so it is expected to carry root's traceId and to
        // have root's id as parentId. The first finishTrace closes sub. The log and performance
        // log are written while root is still open, and the second finishTrace closes root.
        Trace root = client.getTrace();
        root.setServiceName("kafka.root");
        client.startTrace(root);
        Trace sub = client.getTrace();
        sub.setServiceName("kafka.sub");
        client.startTrace(sub);
        client.finishTrace(true);
        Log log = client.getLog();
        log.setContent("kafka log");
        client.writeLog(log);
        PerformanceLog performanceLog = client.getPerformanceLog();
        performanceLog.setContent("kafka perf");
        client.writePerformanceLog(performanceLog);
        client.finishTrace(true);

        // Two trace records cover root and sub, but each read starts at the beginning of the topic
        // on a shared broker, so other tests' records may also be present. find matches by id, so
        // order does not matter.
        List<String> traces = await(TraceConstants.KAFKA_TRACE_TOPIC, 2);
        String subRecord = find(traces, field("id", sub.getId()));
        assertTrue(subRecord.contains(field("traceId", root.getTraceId())) && subRecord.contains(field("parentId", root.getId())));
        assertTrue(subRecord.startsWith("[{") && subRecord.endsWith("}]"));
        find(traces, field("id", root.getId()));
        find(await(TraceConstants.KAFKA_LOG_TOPIC, 1), field("content", "kafka log"));
        find(await(TraceConstants.KAFKA_PERFORMANCE_LOG_TOPIC, 1), field("content", "kafka perf"));
        String metric = find(await(TraceConstants.KAFKA_METRIC_TOPIC, 1), "\"heapUsed\":\"");
        assertTrue("msg.format.compatible wraps a single record", metric.startsWith("[{"));

        // This is checked only after the topic reads, which gives the acknowledgement time to
        // reach the listener.
        assertEquals("the listener acknowledged the trace", Message.MessageState.produced, root.getState());
        find(slf4jLines, field("id", root.getId()));
    }

    @Test
    public void ringBufferSenderSendsToTheTraceTopic() throws Exception {
        Trace trace = MessageFactory.getInstance().createTrace();
        new DisruptorMessageSenderImpl().send(trace);

        // Each await opens a new consumer reading from the earliest offset and returns once it has
        // at least one record. The loop therefore repeats until this trace's id is among the
        // records read, with the 30-second limit checked on each pass.
        long end = System.currentTimeMillis() + 30000;
        while (!String.valueOf(await(TraceConstants.KAFKA_TRACE_TOPIC, 1)).contains(field("id", trace.getId()))) {
            assertTrue(trace.getId() + " not on the topic", System.currentTimeMillis() < end);
        }
    }

    /**
     * Returns the first record containing the text; otherwise it fails with every record in the
     * message.
     */
    private static String find(List<String> records, String text) {
        for (String record : records) {
            if (record.contains(text)) {
                return record;
            }
        }
        throw new AssertionError("no record holds " + text + ": " + records);
    }

    /**
     * Reads the topic from its start until it holds that many records, for up to 30 seconds.
     */
    private static List<String> await(String topic, int count) {
        Properties props = new Properties();
        props.setProperty("bootstrap.servers", brokerList);
        // A fresh group id per call means no committed offsets, so with auto.offset.reset=earliest
        // each call reads the topic from its start. poll(200) waits at most 200 ms per round.
        props.setProperty("group.id", "test-" + System.nanoTime());
        props.setProperty("auto.offset.reset", "earliest");
        List<String> records = new ArrayList<String>();
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<String, String>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Arrays.asList(topic));
            long end = System.currentTimeMillis() + 30000;
            while (records.size() < count) {
                if (System.currentTimeMillis() > end) {
                    fail(topic + " holds " + records);
                }
                for (ConsumerRecord<String, String> record : consumer.poll(200)) {
                    records.add(record.value());
                }
            }
        }
        return records;
    }
}
