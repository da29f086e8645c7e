/*
 * Passes messages through an LMAX Disruptor ring buffer, and its single event handler writes them
 * to a file, Kafka or msgFrame producer chosen by the appender setting read at each event. The
 * first instance's initialize builds the static producers and creates and starts the Disruptor;
 * later instances reuse them. send claims a slot without blocking and drops the message when the
 * buffer is full. shutdown drains the Disruptor and then stops its executor.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.disruptor.LoggingWaitStrategy;
import com.ai.aif.log4x.message.disruptor.MessageEvent;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.producer.impl.MsgFrameProducer;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceUtils;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisruptorMessageSenderImpl implements MessageSender {

	/**
	 * Number of ring slots; the Disruptor requires a power of two, and at most this many messages
	 * can wait.
	 */
	private static final int BUFFER_SIZE = 4096;

	protected static Disruptor<MessageEvent> disruptor;

	private static ExecutorService executor;

	private static IProducer fileProducer;

	private static IProducer traceProducer;

	private static IProducer metricProducer;

	private static IProducer msgTraceProducer;

	private static IProducer msgMetricProducer;

	/**
	 * With 1, each Trace message is sent at once as a one-element list.
	 */
	private int batchSize = 1;

	/**
	 * Touched only inside onEvent, which the single handler runs on one thread.
	 */
	private static List<Message> list;

	/**
	 * Static, as are the ring buffer and producers it guards: every instance sends through the one
	 * Disruptor that the first instance started.
	 */
	private static volatile boolean isInit = false;

	public DisruptorMessageSenderImpl() {
		this.initialize();
	}

	@Override
	public void initialize() {
		if (!isInit) {
			
			// The file and msgFrame producers are created regardless of the appender; the kafka
			// ones only for the kafka appender, as they need its broker list.
			fileProducer = new FileProducer(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir()
					.concat(TraceUtils.getCurrServerName()).concat("/trace/data/trace"));
			if (StringUtils.equals("kafka", ConfigManager.getInstance().getTraceConfig().getAppender())) {
				traceProducer = new KafkaProducer(
						ConfigManager.getInstance().getTraceConfig().getTraceTopic());
				metricProducer = new KafkaProducer(
						ConfigManager.getInstance().getTraceConfig().getMetricTopic());
			}
			msgTraceProducer = new MsgFrameProducer(
					ConfigManager.getInstance().getTraceConfig().getTraceTopic());
			msgMetricProducer = new MsgFrameProducer(
					ConfigManager.getInstance().getTraceConfig().getMetricTopic());
			list = new ArrayList<Message>(batchSize);

			// 使用newCachedThreadPool
			executor = Executors.newCachedThreadPool();
			// 创建disruptor
			disruptor = new Disruptor<MessageEvent>(MessageEvent.EVENT_FACTORY,
					BUFFER_SIZE, executor, ProducerType.MULTI, new LoggingWaitStrategy(5));
			disruptor.handleEventsWith(new MessageEventHandler());
			disruptor.start();
			isInit = true;
		}
	}

	@Override
	public void send(Message message) {
		RingBuffer<MessageEvent> ringBuffer = disruptor.getRingBuffer();
		// A cheap early exit only: another thread may take the last slot between this check and
		// tryNext, which then throws and the message is dropped.
		if (ringBuffer.remainingCapacity() <= 0) {
			System.out.println("current ringbuffer avaliable capacity is full");
			return;
		}
		try {
			long seq = ringBuffer.tryNext();
			// Slots are reused, so setMessage replaces whatever the slot held from an earlier lap.
			MessageEvent messageEvent = ringBuffer.get(seq);
			messageEvent.setMessage(message);
			ringBuffer.publish(seq);
		} catch (InsufficientCapacityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shutdown() {
		// Disruptor.shutdown waits until published events have been handled; only then is the
		// executor running the handler stopped.
		disruptor.shutdown();
		executor.shutdown();
	}

	class MessageEventHandler implements EventHandler<MessageEvent> {
		public void onEvent(MessageEvent event, long sequence, boolean endOfBatch) throws Exception {
			// Read on every event, unlike the producers, which were chosen once during initialize.
			String appender = ConfigManager.getInstance().getTraceConfig().getAppender();
			if (StringUtils.equals("file", appender)) {
				// Every type is stamped with the write time and written singly to the trace file;
				// no batching.
				event.getMessage().setMsgTime(System.currentTimeMillis());
				fileProducer.produce(event.getMessage());
			} else if (StringUtils.equals("kafka", appender)) {
				if (event.getMessage().matchType("Trace")) {
					list.add(event.getMessage());
					if (list.size() == batchSize) {
						try {
							traceProducer.produce(list);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							list.clear();
						}
					}
				} else if (event.getMessage().matchType("Metric")) {
					metricProducer.produce(event.getMessage());
				}
			} else {
				if (event.getMessage().matchType("Trace")) {
					list.add(event.getMessage());
					if (list.size() == batchSize) {
						try {
							msgTraceProducer.produce(list);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							list.clear();
						}
					}
				} else if (event.getMessage().matchType("Metric")) {
					msgMetricProducer.produce(event.getMessage());
				}
			}
		}
	}
}
