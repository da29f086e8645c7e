/*
 * Exposes the trace configuration to JMX through the TraceMonitorMBean contract. Every fetch
 * method returns one setting from the TraceConfig captured when the class loads. Every flush
 * method writes one setting straight back onto that object, with no validation or conversion in
 * between, so a change takes effect wherever that object is next read.
 */
package com.ai.aif.log4x.mbean;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;

import java.util.Properties;

public class TraceMonitor implements TraceMonitorMBean{
	
	/**
	 * Looked up once at class initialization, and every later call goes to this same object, so a
	 * different object returned by ConfigManager afterwards would not be seen here.
	 */
	private static TraceConfig traceConfig = ConfigManager.getInstance().getTraceConfig();
	
	@Override
	public int  fetchFileSize(){
		return traceConfig.getMaxFileSize();
	}
	@Override
	public int fetchQueueSize() {
		return traceConfig.getQueueSize();
	}
	@Override
	public String  fetchAppender(){
		return traceConfig.getAppender();
	}
	@Override
	public String  fetchLogFilePath(){
		return traceConfig.getAppenderLogFileDir();
	}
	@Override
	public Properties fetchKafkaConfig(){
		return traceConfig.getKafkaProperties();
	}
	
	@Override
	public boolean fetchTraceEnabledFlag() {
		return traceConfig.isTraceEnabled();
	}
	@Override
	public float fetchSampleRatio(){
		return traceConfig.getRatio();
	}
	@Override
	public void flushTraceEnabledFlag(boolean traceEnabledFlag) {
		traceConfig.setTraceEnabled(traceEnabledFlag);
	}
	@Override
	public void flushSampleRatio(float ratio) {
		traceConfig.setRatio(ratio);
	}
	
	@Override
	public String fetchServiceIncludes() {
		return traceConfig.getServiceIncludes();
	}
	@Override
	public void flushServiceIncludes(String serviceIncludes) {
		traceConfig.setServiceIncludes(serviceIncludes);
	}
	@Override
	public String fetchServiceExcludes() {
		return traceConfig.getServiceExcludes();
	}
	@Override
	public void flushServiceExcludes(String serviceExcludes) {
		traceConfig.setServiceExcludes(serviceExcludes);	
	}
	@Override
	public String fetchEntranceConfig(){
		return traceConfig.getEntranceConfig();
	}
	@Override
	public void flushEntranceConfig(String entranceConfig){
		traceConfig.setEntranceConfig(entranceConfig);
	}
	/**
	 * Reads and writes the same enabled flag as fetchTraceEnabledFlag and flushTraceEnabledFlag,
	 * so the two pairs are interchangeable.
	 */
	@Override
	public boolean fetchTraceEnableConfig(){
		return traceConfig.isTraceEnabled();
	}
	@Override
	public void flushTraceEnableConfig(boolean traceEnableConfig){
		traceConfig.setTraceEnabled(traceEnableConfig);
	}
	
	@Override
	public boolean fetchLogEnableConfig() {
		return traceConfig.isLogEnabled();
	}
	@Override
	public void flushLogEnableConfig(boolean logEnableConfig) {
		traceConfig.setLogEnabled(logEnableConfig);
	}
	@Override
	public boolean fetchPerformanceLogEnableConfig() {
		return traceConfig.isPerformanceLogEnabled();
	}
	@Override
	public void flushPerformanceLogEnableConfig(boolean performanceLogEnableConfig) {
		traceConfig.setPerformanceLogEnabled(performanceLogEnableConfig);
	}
	@Override
	public boolean fetchDebugEnableConfig() {
		return traceConfig.isDebugEnabled();
	}
	@Override
	public void flushDebugEnableConfig(boolean debugEnableConfig) {
		traceConfig.setDebugEnabled(debugEnableConfig);
	}


	
}
