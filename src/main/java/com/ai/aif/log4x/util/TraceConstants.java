/*
 * Holds the tracing library's shared constants: probe type codes, message type names, record field
 * keys, sampling markers, appender names, Kafka topic names and configuration property keys. The
 * nested classes Sample, Field (with AO inside it) and Config group these values by use. Every
 * member is a static final primitive or string literal. Java therefore inlines each value into the
 * code that reads it at compile time, so changing a value here needs a rebuild of that code too.
 * DelLogFileTask reads APPENDER_FILE to decide whether its cleanup loop should keep running.
 */
package com.ai.aif.log4x.util;

public class TraceConstants {

    /**
     * Sample.DIMENSION is initialised from this field, so the two always hold the same string.
     */
    public static final String BLANK_STRING = "";

    /**
     * These switches are compile-time constants, so a branch that tests one is fixed when the
     * reading code is compiled and cannot change at run time.
     */
    public static final boolean TRACE_ENABLED = false;

    public static final boolean LOG_ENABLED = false;

    public static final boolean PERFORMANCE_LOG_ENABLED = false;

    /**
     * 是否开启记录异常消息
     */
    public static final boolean COLLECT_EXCEPTION_MESSAGE = false;

    /**
     * 请求数据总线名称
     */
    public static final String TRACE_CONTEXT_NAME = "_trace_context";

    /**
     * web类型探针首段类型
     */
    public static final String PROBE_TYPE_WEB = "WEB";

    /**
     * esb类型探针首段类型
     */
    public static final String PROBE_TYPE_ESB = "ESB";

    /**
     * uip类型探针首段类型
     */
    public static final String PROBE_TYPE_UIP = "UIP";

    /**
     * Belongs to the same family of probe type codes as WEB, ESB and UIP above; each code is a
     * short upper-case string.
     */
    public static final String PROBE_TYPE_MSG = "MSG";

    /**
     * 系统服务探针类型
     */
    public static final String PROBE_TYPE_SRV = "SRV";

    /**
     * 数据库调用类型
     */
    public static final String PROBE_TYPE_DAO = "DAO";

    /**
     * 短信接口类型
     */
    public static final String PROBE_TYPE_SMS = "SMS";

    /**
     * 外部调用类型
     */
    public static final String PROBE_TYPE_INTER = "INTER";

    /**
     * 渠道上行类型
     */
    public static final String PROBE_TYPE_CBOSS = "CBOSS";

    /**
     * 渠道接入类型
     */
    public static final String PROBE_TYPE_ACCESS = "ACCESS";

    /**
     * The stored code is a short abbreviation rather than the constant's name, so any comparison
     * of type strings sees "AUTH". The two constants below work the same way, with "PT" and "SR".
     */
    public static final String PROBE_TYPE_AUTHENTICATION = "AUTH";

    public static final String PROBE_TYPE_PROTOCOL_TRANSFORM = "PT";

    public static final String PROBE_TYPE_SERVICE_ROUTE = "SR";

    /**
     * 数据消息API类型
     */
    public static final String MSG_TYPE_MESSAGE = "Message";

    /**
     * 监控打印API类型
     */
    public static final String MSG_TYPE_MONITOR = "Monitor";

    /**
     * 追踪类型
     */
    public static final String MSG_TYPE_TRACE = "Trace";

    /**
     * 无追踪ID日志记录
     */
    public static final String MSG_TYPE_NULLTRACE = "NullTrace";

    /**
     * 指标类型
     */
    public static final String MSG_TYPE_METRIC = "Metric";

    /**
     * 日志类型
     */
    public static final String MSG_TYPE_LOG = "Log";

    /**
     * 性能日志类型
     */
    public static final String MSG_TYPE_PERFORMANCE_LOG = "PerformanceLog";

    /**
     * 无追踪ID标记
     */
    public static final String NULLTRACE_TRACE_ID = "000000000000000000000000";

    /**
     * 无全局ID规则标记
     */
    public static final String NULLTRACE_ID = "00000000000000000000";

    /**
     * One of three appender names, with APPENDER_FILE and APPENDER_MSGFRAME below.
     */
    public static final String APPENDER_KAFKA = "kafka";

    public static final String APPENDER_LOG_FILE_DIR = "";

    /**
     * DelLogFileTask compares the configured appender with this value. If they differ, the task
     * still finishes one pass, because its sleep is interrupted at once, and then it ends.
     */
    public static final String APPENDER_FILE = "file";

    public static final String APPENDER_MSGFRAME = "msgFrame";

    public static final int MAX_FILE_SIZE = 100;

    public static final String APP_SERVER_IP_CONFIG = "";

    public static final int QUEUE_SIZE = 5000;

    public static final int BATCH_SIZE = 1;

    /**
     * 指标Kafka TOPIC
     */
    public static final String KAFKA_METRIC_TOPIC = "CRM-METRIC-TOPIC";

    /**
     * 追踪日志Kafka TOPIC
     */
    public static final String KAFKA_TRACE_TOPIC = "CRM-TRACE-TOPIC";

    /**
     * 日志Kafka TOPIC
     */
    public static final String KAFKA_LOG_TOPIC = "CRM-LOG-TOPIC";

    /**
     * 性能日志Kafka TOPIC
     */
    public static final String KAFKA_PERFORMANCE_LOG_TOPIC = "CRM-PERFORMANCE_LOG_TOPIC";

    /**
     * 是否采集指标数据标志
     */
    public static final boolean METRIC_FLAG = false;

    public static final boolean MSG_FORMAT_COMPATIBLE = true;

    public static final boolean DEBUG_ENABLED = false;

    /**
     * 采样
     */
    public static class Sample {

        /**
         * 基础采样率
         */
        public static final float RATIO = 1f;

        /**
         * 采样取值维度
         */
        public static final String DIMENSION = BLANK_STRING;

        /**
         * 本次调用对应的采样标记：需要采样
         */
        public static final int NEED_SAMPLE = 1;

        /**
         * 本次调用对应的采样标记：不需要采样
         */
        public static final int NO_SAMPLE = -1;

        /**
         * 初始化采样标记，既所有入口进入系统前的取值
         */
        public static final int INIT_SAMPLE = 0;

    }

    /**
     * 公用字段属性
     */
    public static class Field {

        /**
         * 统一标识类字段TRACEID
         */
        public static final String TRACEID = "traceId";

        /**
         * 统一标识类字段ID
         */
        public static final String ID = "id";

        /**
         * 主访问属性节点等采样属性字段
         */
        public static final String SAMPLE = "sample";

        /**
         * WEB类通用属性
         */
        public static final String WEB_SAMPLE_RECIP = "sampleRatio";

        /**
         * These keys are plain strings with no prefix, so WEB_CLIENTIP and AO.CLIENT_IP below are
         * the same key "clientIp".
         */
        public static final String WEB_URL = "url";

        public static final String WEB_CLIENTIP = "clientIp";

        /**
         * 用户工号
         */
        public static final String WEB_OPID = "opId";

        /**
         * WEB_SN, ESB_SN and UIP_SN all hold "sn", so the same key is used whatever the probe
         * type.
         */
        public static final String WEB_SN = "sn";

        public static final String WEB_MENUID = "menuId";

        /**
         * 用户会话id
         */
        public static final String WEB_SESSIONID = "sessionId";

        /**
         * 业务流水号
         */
        public static final String WEB_SERIANO = "bizSerialNo";

        /**
         * ESB类公共属性
         */
        public static final String ESB_SAMPLE_RECIP = "sampleRatio";

        /**
         * ESB_CHANNELCODE, UIP_CHANNELCODE and AO.CHANNEL_CODE all hold "channelCode". A lookup
         * made with one of them matches the others.
         */
        public static final String ESB_CHANNELCODE = "channelCode";

        public static final String ESB_PROTOCOLNAME = "protocolName";

        /**
         * WEB_OPID, ESB_OPID, UIP_OPID and OP_ID all hold "opId". Values stored in one map under
         * different constants therefore land on a single key, and the later put replaces the
         * earlier one.
         */
        public static final String ESB_OPID = "opId";

        public static final String ESB_SN = "sn";

        /**
         * Contains only string key constants. CLIENT_IP and CHANNEL_CODE repeat keys already
         * defined in Field, so using both sets in one map can still make keys collide.
         */
        public static class AO {

            public static final String APP_ID = "appId";

            public static final String CLIENT_IP = "clientIp";

            public static final String BLACK_IP_LIST = "blackIpList";

            public static final String WHITE_IP_LIST = "whiteIpList";

            public static final String TOKEN = "token";

            public static final String SERVICE_ID = "serviceId";

            public static final String SERVICE_CODE = "serviceCode";

            public static final String ABILITY_ID = "abilityId";

            public static final String ABILITY_CODE = "abilityCode";

            public static final String UID = "uid";

            public static final String CHANNEL_CODE = "channelCode";

            public static final String CENTER_CODE = "centerCode";

            public static final String ROUTE_PATH = "routePath";

            public static final String ROUTE_KEY = "routeKey";

            public static final String APP_NODE_CODE = "appNodeCode";

            public static final String APP_NODE_ADDRESS = "appNodeAddress";

            public static final String ACCESS_PROTOCOL = "accessProtocol";

            public static final String ACCESS_MESSAGE = "accessMessage";

            public static final String OUT_PROTOCOL = "outProtocol";

            public static final String OUTGOING_MESSAGE = "outgoingMessage";

            public static final String IP_TYPE = "ipType";

            public static final String FORMAT = "format";
        }

        /**
         * API类接入层公共属性
         */
        public static final String UIP_SAMPLE_RECIP = "sampleRatio";

        /**
         * UIP_SAMPLE_RECIP, like WEB_SAMPLE_RECIP and ESB_SAMPLE_RECIP, holds "sampleRatio". Only
         * the constant names differ by probe type.
         */
        public static final String UIP_CHANNELCODE = "channelCode";

        public static final String UIP_PROTOCOLNAME = "protocolName";

        public static final String UIP_OPID = "opId";

        public static final String UIP_SN = "sn";

        /**
         * 系统服务所属业务中心
         */
        public static final String SRV_BIZCENTER = "bizCenter";

        /**
         * 数据源名称
         */
        public static final String DAO_DSNAME = "dsName";

        /**
         * SQL语句
         */
        public static final String DAO_SQL = "sql";

        /**
         * "retCode" and "retMsg" are separate keys from ERROR_CODE and ERROR_MSG below. A record
         * can carry both pairs without one overwriting the other.
         */
        public static final String RETURN_CODE = "retCode";

        public static final String RETURN_MSG = "retMsg";

        /**
         * 执行结果码
         */
        public static final String ERROR_CODE = "errorCode";

        /**
         * 执行结果描述
         */
        public static final String ERROR_MSG = "errorMsg";

        /**
         * 执行服务器IP
         */
        public static final String SERVER_IP = "serverIp";

        /**
         * OP_CODE and SYS_OP_CODE are different keys, "opCode" and "sysOpCode". OP_ID, however,
         * repeats the "opId" key used by the per-probe constants above.
         */
        public static final String OP_CODE = "opCode";

        public static final String OP_ID = "opId";

        public static final String ORG_ID = "orgId";

        public static final String SYS_OP_CODE = "sysOpCode";

        public static final String REGION_CODE = "regionCode";

        public static final String PARAM_IN = "paramIn";

        public static final String PARAM_OUT = "paramOut";

    }

    /**
     * Holds property key names rather than values. Most are dotted lower-case names, except
     * ENV_SERVER_IP, which is written as an environment-variable name.
     */
    public static class Config {

        public static final String MSG_SERVICE_FILTER_INCLUDES = "msg.service.filter.includes";

        public static final String MSG_SERVICE_FILTER_EXCLUDES = "msg.service.filter.excludes";

        public static final String TRACE_ENTRANCE = "trace.entrance";

        public static final String MONITOR_LOG_INTERVAL_MS = "monitor.log.interval.ms";

        public static final String BUS_LOG_LEVEL = "bus.log.level";

        /**
         * Two spellings exist for the same purpose: "server.ip" in dotted property style here, and
         * "CSF_APP_SERVER_IP" in upper-case underscore style below. Renaming either one changes
         * which setting the reading code finds.
         */
        public static final String JVM_SERVER_IP = "server.ip";

        public static final String ENV_SERVER_IP = "CSF_APP_SERVER_IP";

    }

}
