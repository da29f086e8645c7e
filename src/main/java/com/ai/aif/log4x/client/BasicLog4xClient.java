/*
 * Implements the client by forwarding each call unchanged to static methods: trace operations go
 * to TraceManager, and log and performance log operations go to LogManager. The class holds no
 * state of its own, so several instances share whatever those managers keep. Cleanup runs only
 * through clearAllThreadLocal, which calls TraceManager.removeAllThreadLocal; the deprecated
 * removeAllThreadLocal override does nothing.
 */
package com.ai.aif.log4x.client;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.message.LogManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;

/**
 * log4x业务日志记录客户端实现，基本方法实现定义。<BR>
 * 
 */
public class BasicLog4xClient extends Log4xClient {

    /**
     * 启动、初始化或者恢复一个新的trace链。<BR>
     * 
     * @param trace
     *            新Trace链
     */
    @Override
    public void startTrace(Trace trace) {
        // The trace is passed through without any check here, so handling of a null trace is left
        // to TraceManager.
        TraceManager.startTrace(trace);
    }

    /**
     * 关联一个遗留的trace链。<BR>
     * 
     * @param trace
     *            遗留的Trace链
     */
    @Override
    public void continueTrace(Trace trace, String componentName) {
        // componentName is forwarded alongside the trace without being checked or changed.
        TraceManager.continueTrace(trace, componentName);
    }

    /**
     * 刷新或者保存一个Trace链，用在当一个请求被终止而线程不被交还给容器的情况下，flushTrace将负责保存当前的trace链。<BR>
     */
    @Override
    public void flushTrace(boolean firstFlush) {
        // firstFlush goes straight to TraceManager.flushTrace; this class adds no logic around it.
        TraceManager.flushTrace(firstFlush);
    }

    /**
     * 结束trace 收集。<BR>
     * 
     * @param isRoot
     *            请求是否来自于客户端
     */
    @Override
    public void finishTrace(boolean isRoot) {
        TraceManager.finishTrace(isRoot);
    }

    /**
     * 向当前trace中添加一个日志信息体，此日志将伴随该Trace的信息，一并记录至trace日志文件中。<BR>
     * 
     * @param trace
     *            日志信息体
     */
    @Override
    public void logTrace(Trace trace) {
        TraceManager.logTrace(trace);
    }

    /**
     * 获取当前trace，将直接返回当前请求线程所对应的历史context中的trace信息。<BR>
     * 
     * @return Trace 当前线程环境中的trace信息
     */
    @Override
    public Trace getTrace() {
        // getTrace and getCurrentTrace call different TraceManager methods, so callers cannot
        // assume they return the same object.
        return TraceManager.getTrace();
    }

    /**
     * 获得当前线程中的Trace。
     * 
     * @return 当前线程的Trace,线程没有对应的trace时，返回空
     */
    @Override
    public Trace getCurrentTrace() {
        return TraceManager.getCurrentTrace();
    }

    /**
     * 保存当前trace，将直接保存当前请求线程对应的任意时刻的context中的trace信息。<BR>
     * 
     * @param trace
     *            需要保存的trace信息
     */
    @Override
    public void _saveTrace(Trace trace) {
        TraceManager._saveTrace(trace);
    }

    /**
     * 向当前log上下文结构中写入一条日志，日志中直接包含error或者throwable类型。<BR>
     * 
     * @param log
     *            异常日志记录对象
     */
    @Override
    public void writeLog(Log log) {
        // Error logs and performance logs go to separate LogManager methods, writeLog here and
        // writePerformanceLog below.
        LogManager.writeLog(log);
    }

    /**
     * 获取当前日志上下文结构中的Log类型。<BR>
     * 
     * @return log 当前日志结构中的log信息
     */
    @Override
    public Log getLog() {
        return LogManager.getLog();
    }

    /**
     * 在当前traceContext对象栈顶插入一个traceContext.
     * 
     * @param traceContext
     *            插入的traceContext
     */
    @Override
    public void _saveTraceContext(String traceContext) {
        // Pushes the string through TraceManager, and getTraceContext reads back from the same
        // manager.
        TraceManager._saveTraceContext(traceContext);
    }

    /**
     * 获取当前TraceContext,包含子trace链的traceid（以逗号分隔）,service(以逗号分隔)
     * 
     * @return 返回当前TraceContext,类型为字符串
     */
    @Override
    public String getTraceContext() {
        return TraceManager.getTraceContext();
    }

    /**
     * 获取log对象
     * 
     * @return log对象
     */
    @Override
    public PerformanceLog getPerformanceLog() {
        return LogManager.getPerformanceLog();
    }

    /**
     * 将传入的log对象放入log栈中
     * 
     * @param log
     *            输出的log对象
     */
    @Override
    public void writePerformanceLog(PerformanceLog log) {
        LogManager.writePerformanceLog(log);
    }

    /**
     * 已废弃，空实现。
     */
    @Override
    public void removeAllThreadLocal() {
    }

    /**
     * 进行数据清理
     */
    @Override
    public void clearAllThreadLocal() {
        // This is the only cleanup path in the class; it calls TraceManager alone and makes no
        // LogManager call.
        TraceManager.removeAllThreadLocal();
    }
}
