package com.ai.aif.log4x;

import com.ai.aif.log4x.client.BasicLog4xClient;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;

/**
 * log4x日志记录客户端，在业务应用端对外提供相关方法。<BR>
 * 
 */
public abstract class Log4xClient {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed client
     * published by another thread, not a half-built one.
     */
    private static volatile Log4xClient log4xClient;

    /**
     * 获取Log4xClient实例。
     * 
     * @return Log4xClient log4x客户端实例
     */
    @Deprecated
    public static Log4xClient getInstance() {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (null == log4xClient) {
            synchronized (Log4xClient.class) {
                if (null == log4xClient) {
                    // Always a BasicLog4xClient. This instance is separate from the one
                    // Log4xManager.client() builds, even though both lock on Log4xClient.class.
                    log4xClient = new BasicLog4xClient();
                }
            }
        }

        return log4xClient;
    }

    /**
     * 启动、初始化或者恢复一个新的trace链。<BR>
     * 
     * @param trace
     *            新Trace链
     */
    public abstract void startTrace(Trace trace);

    /**
     * 关联一个遗留的trace链。<BR>
     * 
     * @param trace
     *            遗留的Trace链
     */
    public abstract void continueTrace(Trace trace, String componentName);

    /**
     * 刷新或者保存一个Trace链，用在当一个请求被终止而线程不被交还给容器的情况下，flushTrace将负责保存当前的trace链。<BR>
     * 
     * @param firstFlush
     *            第一次Flush。
     */
    public abstract void flushTrace(boolean firstFlush);

    /**
     * 结束trace 收集。<BR>
     * 
     * @param isRoot
     *            请求是否来自于客户端
     */
    public abstract void finishTrace(boolean isRoot);

    /**
     * 向当前trace中添加一个日志信息体，此日志将伴随该Trace的信息，一并记录至trace日志文件中。<BR>
     * 
     * @param traceHeader
     *            日志信息体
     */
    public abstract void logTrace(Trace traceHeader);

    /**
     * 获取当前trace，将直接返回当前请求线程所对应的历史context中的trace信息。<BR>
     * 
     * @return Trace 当前线程环境中的trace信息
     */
    public abstract Trace getTrace();

    /**
     * 获得当前线程中的Trace。
     * 
     * @return 当前线程的Trace,线程没有对应的trace时，返回空
     */
    public abstract Trace getCurrentTrace();

    /**
     * 保存当前trace，将直接保存当前请求线程对应的任意时刻的context中的trace信息。<BR>
     * 
     * @param trace
     *            需要保存的trace信息
     */
    public abstract void _saveTrace(Trace trace);

    /**
     * 向当前log上下文结构中写入一条日志，日志中直接包含error或者throwable类型。<BR>
     * 
     * @param log
     *            日志记录对象
     */
    public abstract void writeLog(Log log);

    /**
     * 获取当前日志上下文结构中的Log类型。<BR>
     * 
     * @return log 当前日志结构中的log信息
     */
    public abstract Log getLog();


    /**
     * 在当前traceContext对象栈顶插入一个traceContext.
     * 
     * @param traceContext
     *            插入的traceContext
     */
    public abstract void _saveTraceContext(String traceContext);

    /**
     * 获取当前TraceContext,包含子trace链的traceid（以逗号分隔）,service(以逗号分隔)
     * 
     * @return 返回当前TraceContext,类型为字符串
     */
    public abstract String getTraceContext();

    /**
     * 获取log对象
     * 
     * @return log对象
     */
    public abstract PerformanceLog getPerformanceLog();

    /**
     * 将传入的log对象放入log栈中
     * 
     * @param log
     *            输出的log对象
     */
    public abstract void writePerformanceLog(PerformanceLog log);

    /**
     * 已废弃，请使用clearAllThreadLocal。
     */
    @Deprecated
    public abstract void removeAllThreadLocal();

    /**
     * 在平台每处理完一次请求后，需要调用此方法把保存在threadLocal中的对象删掉。<BR>
     */
    public abstract void clearAllThreadLocal();
}
