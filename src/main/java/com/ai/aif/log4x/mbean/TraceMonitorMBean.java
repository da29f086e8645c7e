/*
 * Declares the JMX management contract for reading and changing trace settings at run time;
 * TraceMonitor implements it, and the name follows the standard MBean rule of implementation class
 * name plus MBean.
 */
package com.ai.aif.log4x.mbean;

import java.util.Properties;

/**
 * 定义JMX获取或设置trace配置信息接口
 */
public interface TraceMonitorMBean {
	
	
	/**
	 * Because these methods are named fetch and flush rather than get, is or set, a standard MBean
	 * exposes each of them as an operation, not as a readable or writable attribute.
	 */
	public int  fetchFileSize();
	
	public int fetchQueueSize();
	
	public String  fetchAppender();
	
	public String  fetchLogFilePath();
	
	public Properties  fetchKafkaConfig();
	
	public boolean fetchTraceEnabledFlag();
	
	public float fetchSampleRatio();
	
	public void  flushTraceEnabledFlag(boolean traceEnabledFlag);
	
	public void flushSampleRatio(float ratio);
	
	public String fetchServiceIncludes();
	
	public void flushServiceIncludes(String serviceIncludes);
	
	public String fetchServiceExcludes();
	
	public void flushServiceExcludes(String serviceExcludes);
	
	public String fetchEntranceConfig();
	
	public void flushEntranceConfig(String entranceConfig);
	
	public boolean fetchTraceEnableConfig();
	
	public void flushTraceEnableConfig(boolean traceEnableConfig);
	
	public boolean fetchLogEnableConfig();
	
	public void flushLogEnableConfig(boolean logEnableConfig);
	
	public boolean fetchPerformanceLogEnableConfig();
	
	public void flushPerformanceLogEnableConfig(boolean performanceLogEnableConfig);
	
	public boolean fetchDebugEnableConfig();
	
	public void flushDebugEnableConfig(boolean debugEnableConfig);
	
}
