/*
 * Buffers trace, log, performance-log and metric messages from many calling threads in a bounded
 * in-memory queue, then writes them from one background thread through a file, Kafka or msgFrame
 * producer chosen by the configured appender. The constructor runs initialize, which builds that
 * appender's producers and the per-type batch lists and then starts the drain thread. Because
 * isInit is static, only the first instance in the JVM does this work. send only enqueues and
 * keeps counts of offered and discarded messages, and at intervals it emits a MonitorLog with
 * those counts. The batch lists are filled and flushed only by the drain thread.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.MonitorLog;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaProduceListener;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.producer.impl.MsgFrameProducer;
import com.ai.aif.log4x.message.transport.MessageQueue;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DefaultMessageSenderImpl implements MessageSender {

	//内存队列缓存
	private MessageQueue messageQueue = new DefaultMessageQueue(ConfigManager.getInstance().getTraceConfig().getQueueSize());

	/**
	 * Read once, when the instance is built; the init methods, the drain thread's branch and
	 * directSendMonitorLog all choose their producer from this value, so a later config change
	 * does not reach them.
	 */
	private String appender = ConfigManager.getInstance().getTraceConfig().getAppender();

	/**
	 * Trace messages waiting to be written as one batch; filled and cleared only on the drain
	 * thread.
	 */
	private List<Message> traceList;

	private List<Message> logList;

	private List<Message> performanceLogList;

	private IProducer fileTraceProducer;

	private IProducer fileMetricProducer;

	private IProducer fileLogProducer;

	private IProducer traceProducer;

	/**
	 * The metric producers stay null unless the metric flag was set during initialization, which
	 * is why each metric write checks for null first.
	 */
	private IProducer metricProducer;

	private IProducer logProducer;

	private IProducer msgTraceProducer;

	private IProducer msgMetricProducer;

	/**
	 * Only kafka and msgFrame get a performance-log producer; no file variant is ever created.
	 */
	private IProducer performanceLogProducer;

	private IProducer msgPerformanceProducer;

	private IProducer msgLogProducer;

	private static volatile boolean isInit = false;

	/**
	 * Counts full-queue failures only to throttle the console warning in send.
	 */
	private AtomicInteger m_count = new AtomicInteger();

	/**
	 * Cumulative since start and never reset; reported in every MonitorLog.
	 */
	private AtomicLong discardMsgNum = new AtomicLong(0);

	/**
	 * Counts every message that passed the ignore filter, including the ones later dropped.
	 */
	private AtomicLong totalMsgNum = new AtomicLong(0);

	/**
	 * Updated by whichever calling thread triggers the monitor check in send.
	 */
	private long lastMonitorSendTime = System.currentTimeMillis();

	public DefaultMessageSenderImpl() {
		this.initialize();
	}

	@Override
	public void initialize() {
		// Producers and lists must exist before the thread starts, because the thread uses them as
		// soon as the first message is queued.
		if (!isInit) {
			// 处理初始化任务
			this.traceInit();
			this.metricInit();
			this.logInit();
			this.performanceLogInit();

			// 队列处理线程
			DealTraceMessageTask task = new DealTraceMessageTask();
			task.start();
			isInit = true;
		}
	}

	private void traceInit() {
		// Only the producer for the configured appender is created; the others stay null. Traces,
		// logs and performance logs are made ready whatever their flags at start, since the flags
		// gate each write and may be turned on over JMX.
		if (StringUtils.equals("kafka", appender)) {
			traceProducer = new KafkaProducer(
					ConfigManager.getInstance().getTraceConfig().getTraceTopic(), new KafkaProduceListener());
		} else if (StringUtils.equals("msgFrame", appender)) {
			msgTraceProducer = new MsgFrameProducer(
					ConfigManager.getInstance().getTraceConfig().getTraceTopic());
		} else if (StringUtils.equals("file", appender)) {
			fileTraceProducer = new FileProducer(
					ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir().concat(
							TraceUtils.getCurrServerName()).concat("/trace/data/trace"));
		}
		traceList = new ArrayList<Message>(ConfigManager.getInstance().getTraceConfig().getBatchSize());
	}

	private void metricInit() {
		if (ConfigManager.getInstance().getTraceConfig().getMetricFlag()) {
			if (StringUtils.equals("kafka", appender)) {
				metricProducer = new KafkaProducer(
						ConfigManager.getInstance().getTraceConfig().getMetricTopic());
			} else if (StringUtils.equals("msgFrame", appender)) {
				msgMetricProducer = new MsgFrameProducer(
						ConfigManager.getInstance().getTraceConfig().getMetricTopic());
			} else if (StringUtils.equals("file", appender)) {
				fileMetricProducer = new FileProducer(
						ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir().concat(
								TraceUtils.getCurrServerName()).concat("/metric/data/metric"));
			}
		}
	}

	private void logInit() {
		if (StringUtils.equals("kafka", appender)) {
			logProducer = new KafkaProducer(
					ConfigManager.getInstance().getTraceConfig().getLogTopic());
		} else if (StringUtils.equals("msgFrame", appender)) {
			msgLogProducer = new MsgFrameProducer(
					ConfigManager.getInstance().getTraceConfig().getLogTopic());
		} else if (StringUtils.equals("file", appender)) {
			fileLogProducer = new FileProducer(
					ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir().concat(
							TraceUtils.getCurrServerName()).concat("/log/data/log"));
		}
		logList = new ArrayList<Message>(ConfigManager.getInstance().getTraceConfig().getBatchSize());
	}

	private void performanceLogInit() {
		if (StringUtils.equals("kafka", appender)) {
			performanceLogProducer = new KafkaProducer(
					ConfigManager.getInstance().getTraceConfig().getPerformanceLogTopic());
		} else if (StringUtils.equals("msgFrame", appender)) {
			msgPerformanceProducer = new MsgFrameProducer(
					ConfigManager.getInstance().getTraceConfig().getPerformanceLogTopic());
		}
		performanceLogList = new ArrayList<Message>(ConfigManager.getInstance().getTraceConfig().getBatchSize());
	}

	@Override
	public void send(Message message) {
		if (TraceUtils.ignoreMessage(message)) {
			return;
		}
		// Incremented before the offer, so a rejected message is counted both here and in
		// discardMsgNum.
		this.totalMsgNum.incrementAndGet();
		if (!messageQueue.offer(message)) {
			this.discardMsgNum.incrementAndGet();
			// getAndIncrement starts at zero, so the warning prints on the 1st, 101st, 201st
			// failure and so on, not on every drop.
			if (m_count.getAndIncrement() % 100 == 0) {
				System.out.println("Trace log error .. Current queue is full..size is " + messageQueue.size());
			}
		}

		// 间隔一段时间发送监控日志
		if (System.currentTimeMillis() - this.lastMonitorSendTime > ConfigManager.getInstance().getTraceConfig()
				.getMonitorLogIntervalMs()) {
			// The timer is reset even when directSendMonitorLog returns without sending, so the
			// next check waits a full interval.
			this.directSendMonitorLog();
			this.lastMonitorSendTime = System.currentTimeMillis();
		}
	}

	/**
	 * Does nothing: the drain thread keeps running and partly filled batches are not flushed here.
	 */
	@Override
	public void shutdown() {
	}

	private void directSendMonitorLog() {
		// Nothing is sent until the first drop. After that, every interval sends one, because
		// neither counter is reset. Example: 5 drops out of 10,000 messages gives discard 5, total
		// 10,000 in each later MonitorLog until new drops occur.
		if (this.discardMsgNum.get() == 0) {
			return;
		}
		MonitorLog monitorLog = new MonitorLog();
		monitorLog.setDiscardMsgNum(this.discardMsgNum.longValue());
		monitorLog.setTotalMsgNum(this.totalMsgNum.longValue());
		// The trace producer of the configured appender, as the drain thread chooses it.
		(StringUtils.equals("file", appender) ? fileTraceProducer
				: StringUtils.equals("kafka", appender) ? traceProducer : msgTraceProducer).produce(monitorLog);
	}

	/**
	 * Single consumer of messageQueue; only this thread adds to and clears the batch lists.
	 */
	public class DealTraceMessageTask extends Thread {

		public DealTraceMessageTask() {
			// Daemon, so it does not stop the JVM from exiting; it has no stop condition of its
			// own.
			super("Log4xDaemonThread");
			// A daemon, so that it does not keep the application's JVM from exiting.
			setDaemon(true);
		}

		public void run() {
			Message message = null;
			while (true) {
				try {
					// Polls every 10 ms while the queue is empty. An interrupt lands in the catch
					// below and the loop carries on.
					while (messageQueue == null || messageQueue.size() == 0) {
						// 队列为空时短暂等待，避免过多的CPU空转
						Thread.sleep(10);
					}
					message = messageQueue.poll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (message == null) {
					continue;
				}
				// 判定输出
				if (StringUtils.equals("file", appender)) {
					msgToFile(message);
				} else if (StringUtils.equals("kafka", appender)) {
					msgToKafka(message);
				} else {
					// Covers msgFrame and any other appender value.
					msgToMsgFrame(message);
				}
			}
		}

		/**
		 * Only Trace, Log and Metric are handled. A PerformanceLog taken here matches no branch
		 * and is not written.
		 */
		private void msgToFile(Message message) {
			// 分类
			if (message.matchType("Trace")) {
				traceList.add(message);
				// Flushes when the batch is full or when the queue is momentarily empty. Example:
				// with batchSize 50 and three traces queued, the third add finds peek() null and
				// writes a three-element batch. The list was cleared at each flush and grows one
				// at a time, so == is enough.
				if (traceList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !traceList.isEmpty())) {
					try {
						fileTraceProducer.produce(traceList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Clearing in finally means a failed batch is dropped rather than retried,
						// and the list never grows past batchSize.
						traceList.clear();
					}
				}
			} else if (message.matchType("Log")) {
				logList.add(message);
				if (logList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !logList.isEmpty())) {
					try {
						fileLogProducer.produce(logList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						logList.clear();
					}
				}
			} else if (message.matchType("Metric")) {
				// Metrics bypass batching and go out one message at a time.
				if (fileMetricProducer != null) {
					fileMetricProducer.produce(message);
				}
			}
		}

		/**
		 * Same batching rule as msgToFile, plus a PerformanceLog batch, all through the Kafka
		 * producers.
		 */
		private void msgToKafka(Message message) {
			// 分类
			if (message.matchType("Trace")) {
				traceList.add(message);
				if (traceList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !traceList.isEmpty())) {
					try {
						traceProducer.produce(traceList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						traceList.clear();
					}
				}
			} else if (message.matchType("Log")) {
				logList.add(message);
				if (logList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !logList.isEmpty())) {
					try {
						logProducer.produce(logList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						logList.clear();
					}
				}
			} else if (message.matchType("PerformanceLog")) {
				performanceLogList.add(message);
				if (performanceLogList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !performanceLogList.isEmpty())) {
					try {
						performanceLogProducer.produce(performanceLogList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						performanceLogList.clear();
					}
				}
			} else if (message.matchType("Metric")) {
				if (metricProducer != null) {
					metricProducer.produce(message);
				}
			}
		}

		/**
		 * Mirrors msgToKafka with the msgFrame producers.
		 */
		private void msgToMsgFrame(Message message) {
			// 分类
			if (message.matchType("Trace")) {
				traceList.add(message);
				if (traceList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !traceList.isEmpty())) {
					try {
						msgTraceProducer.produce(traceList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						traceList.clear();
					}
				}
			} else if (message.matchType("Log")) {
				logList.add(message);
				if (logList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !logList.isEmpty())) {
					try {
						msgLogProducer.produce(logList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						logList.clear();
					}
				}
			} else if (message.matchType("PerformanceLog")) {
				performanceLogList.add(message);
				if (performanceLogList.size() == ConfigManager.getInstance().getTraceConfig().getBatchSize()
						|| (messageQueue.peek() == null && !performanceLogList.isEmpty())) {
					try {
						msgPerformanceProducer.produce(performanceLogList);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						performanceLogList.clear();
					}
				}
			} else if (message.matchType("Metric")) {
				if (msgMetricProducer != null) {
					msgMetricProducer.produce(message);
				}
			}
		}
	}
}
