package com.ai.aif.log4x.config;

import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.util.Properties;

/**
 * log4x.properties中的配置项，缺省值取自TraceConstants。<BR>
 * The setters are called over JMX (TraceMonitor) and take effect on the next call.
 */
public class TraceConfig {

    /**
     * Settings that start with this prefix are handed to Kafka's producer without it, e.g.
     * kafka.metadata.broker.list gives metadata.broker.list.
     */
    private static final String KAFKA_PREFIX = "kafka.";

    private volatile boolean traceEnabled = TraceConstants.TRACE_ENABLED;
    private volatile boolean logEnabled = TraceConstants.LOG_ENABLED;
    private volatile boolean performanceLogEnabled = TraceConstants.PERFORMANCE_LOG_ENABLED;
    private volatile boolean debugEnabled = TraceConstants.DEBUG_ENABLED;
    private String appender = TraceConstants.APPENDER_FILE;
    private String appenderLogFileDir = TraceConstants.APPENDER_LOG_FILE_DIR;
    private int maxFileSize = TraceConstants.MAX_FILE_SIZE;
    private int queueSize = TraceConstants.QUEUE_SIZE;
    private int batchSize = TraceConstants.BATCH_SIZE;
    private boolean metricFlag = TraceConstants.METRIC_FLAG;
    private boolean msgFormatCompatible = TraceConstants.MSG_FORMAT_COMPATIBLE;
    private volatile float ratio = TraceConstants.Sample.RATIO;
    private String probeType;
    private boolean flushErrorEnable = false;
    private volatile String serviceIncludes = TraceConstants.BLANK_STRING;
    private volatile String serviceExcludes = TraceConstants.BLANK_STRING;
    private volatile String entranceConfig = TraceConstants.BLANK_STRING;
    private long monitorLogIntervalMs = 60000L;
    private String traceTopic = TraceConstants.KAFKA_TRACE_TOPIC;
    private String metricTopic = TraceConstants.KAFKA_METRIC_TOPIC;
    private String logTopic = TraceConstants.KAFKA_LOG_TOPIC;
    private String performanceLogTopic = TraceConstants.KAFKA_PERFORMANCE_LOG_TOPIC;
    private String busLogLevel;
    private Properties kafkaProperties = new Properties();

    public TraceConfig() {
        // The producer is Producer<String, String>, so messages are encoded as strings.
        kafkaProperties.setProperty("serializer.class", "kafka.serializer.StringEncoder");
    }

    public TraceConfig(Properties props) {
        this();
        traceEnabled = Boolean.parseBoolean(get(props, "trace.enabled", traceEnabled));
        logEnabled = Boolean.parseBoolean(get(props, "log.enabled", logEnabled));
        performanceLogEnabled = Boolean.parseBoolean(get(props, "performance.log.enabled", performanceLogEnabled));
        debugEnabled = Boolean.parseBoolean(get(props, "debug.enabled", debugEnabled));
        appender = get(props, "appender", appender);
        appenderLogFileDir = get(props, "appender.log.file.dir", appenderLogFileDir);
        maxFileSize = Integer.parseInt(get(props, "max.file.size", maxFileSize));
        queueSize = Integer.parseInt(get(props, "queue.size", queueSize));
        batchSize = Integer.parseInt(get(props, "batch.size", batchSize));
        metricFlag = Boolean.parseBoolean(get(props, "metric.flag", metricFlag));
        msgFormatCompatible = Boolean.parseBoolean(get(props, "msg.format.compatible", msgFormatCompatible));
        ratio = Float.parseFloat(get(props, "sample.ratio", ratio));
        probeType = get(props, "probe.type", probeType);
        flushErrorEnable = Boolean.parseBoolean(get(props, "flush.error.enable", flushErrorEnable));
        serviceIncludes = get(props, TraceConstants.Config.MSG_SERVICE_FILTER_INCLUDES, serviceIncludes);
        serviceExcludes = get(props, TraceConstants.Config.MSG_SERVICE_FILTER_EXCLUDES, serviceExcludes);
        entranceConfig = get(props, TraceConstants.Config.TRACE_ENTRANCE, entranceConfig);
        monitorLogIntervalMs = Long.parseLong(get(props, TraceConstants.Config.MONITOR_LOG_INTERVAL_MS, monitorLogIntervalMs));
        traceTopic = get(props, "trace.topic", traceTopic);
        metricTopic = get(props, "metric.topic", metricTopic);
        logTopic = get(props, "log.topic", logTopic);
        performanceLogTopic = get(props, "performance.log.topic", performanceLogTopic);
        busLogLevel = get(props, TraceConstants.Config.BUS_LOG_LEVEL, busLogLevel);
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(KAFKA_PREFIX)) {
                kafkaProperties.setProperty(key.substring(KAFKA_PREFIX.length()), props.getProperty(key).trim());
            }
        }
    }

    /**
     * The trimmed setting, or the default when it is absent or blank.
     */
    private static String get(Properties props, String key, Object defaultValue) {
        String value = props.getProperty(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue == null ? null : String.valueOf(defaultValue);
        }
        return value.trim();
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isPerformanceLogEnabled() {
        return performanceLogEnabled;
    }

    public void setPerformanceLogEnabled(boolean performanceLogEnabled) {
        this.performanceLogEnabled = performanceLogEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAppender() {
        return appender;
    }

    public String getAppenderLogFileDir() {
        return appenderLogFileDir;
    }

    /**
     * In MB.
     */
    public int getMaxFileSize() {
        return maxFileSize;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public boolean getMetricFlag() {
        return metricFlag;
    }

    public boolean isMsgFormatCompatible() {
        return msgFormatCompatible;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getProbeType() {
        return probeType;
    }

    public boolean isFlushErrorEnable() {
        return flushErrorEnable;
    }

    public String getServiceIncludes() {
        return serviceIncludes;
    }

    public void setServiceIncludes(String serviceIncludes) {
        this.serviceIncludes = serviceIncludes;
    }

    public String getServiceExcludes() {
        return serviceExcludes;
    }

    public void setServiceExcludes(String serviceExcludes) {
        this.serviceExcludes = serviceExcludes;
    }

    public String getEntranceConfig() {
        return entranceConfig;
    }

    public void setEntranceConfig(String entranceConfig) {
        this.entranceConfig = entranceConfig;
    }

    /**
     * True when the probe type is one of the comma-separated entrance probe types.
     */
    public boolean isEntrance(String probeType) {
        return TraceUtils.listFilter(entranceConfig).match(probeType);
    }

    public long getMonitorLogIntervalMs() {
        return monitorLogIntervalMs;
    }

    public String getTraceTopic() {
        return traceTopic;
    }

    public String getMetricTopic() {
        return metricTopic;
    }

    public String getLogTopic() {
        return logTopic;
    }

    public String getPerformanceLogTopic() {
        return performanceLogTopic;
    }

    /**
     * Package log levels for LevelManager, e.g. "INFO:com.ai,DEBUG:com.ai.x".
     */
    public String getBusLogLevel() {
        return busLogLevel;
    }

    /**
     * The properties handed to Kafka's ProducerConfig, write.log.file included.
     */
    public Properties getKafkaProperties() {
        return kafkaProperties;
    }
}
