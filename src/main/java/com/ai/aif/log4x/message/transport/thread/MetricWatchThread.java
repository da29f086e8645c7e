package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.MessageServiceImpl;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * JVM指标采集线程：启动时及之后每隔一段时间采集一次堆内存与线程数，交给消息发送器
 *
 */
public class MetricWatchThread extends Thread {

    private static final long INTERVAL_MS = 60000L;

    public MetricWatchThread() {
        super("Log4xMetricWatchThread");
        setDaemon(true);
    }

    @Override
    public void run() {
        MessageService messageService = new MessageServiceImpl();
        while (!isInterrupted()) {
            try {
                MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
                Metric metric = MessageFactory.getInstance().createMetric();
                metric.addData("heapUsed", String.valueOf(heap.getUsed()));
                metric.addData("heapMax", String.valueOf(heap.getMax()));
                metric.addData("threadCount", String.valueOf(ManagementFactory.getThreadMXBean().getThreadCount()));
                messageService.writeLogMessage(metric);
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
