/*
 * A status message about message queueing, built complete by its constructor: type Monitor, host
 * and app name, a timestamp taken at construction and the queue size read from the trace
 * configuration. The two counters start at 0 and must be set by the caller before toString renders
 * all seven fields as one flat JSON object.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.JSONUtils;

public class MonitorLog extends Message {

	private long discardMsgNum;
	private int  queueSize;
	private long totalMsgNum;
	
	public MonitorLog() {
		super();
		this.setMsgType("Monitor");
		this.setup();
		this.setMsgTime(System.currentTimeMillis());
		// This is the configured queue size, not a measured fill level.
		this.setQueueSize(ConfigManager.getInstance().getTraceConfig().getQueueSize());		
	}

	public long getDiscardMsgNum() {
		return discardMsgNum;
	}

	public void setDiscardMsgNum(long discardMsgNum) {
		this.discardMsgNum = discardMsgNum;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public long getTotalMsgNum() {
		return totalMsgNum;
	}

	public void setTotalMsgNum(long totalMsgNum) {
		this.totalMsgNum = totalMsgNum;
	}
	
	/**
	 * Fields are written in a fixed order and, unlike Log, no attribute map is involved, so the
	 * output shape never varies.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("{");
		sb.append(JSONUtils.quote("msgType")).append(':').append(JSONUtils.valueToString(getMsgType())).append(",");
		sb.append(JSONUtils.quote("msgTime")).append(':').append(JSONUtils.valueToString(this.getMsgTime())).append(",");
		sb.append(JSONUtils.quote("hostIp")).append(':').append(JSONUtils.valueToString(this.getHostIp())).append(",");    
		sb.append(JSONUtils.quote("appName")).append(':').append(JSONUtils.valueToString(this.getAppName())).append(",");    
		sb.append(JSONUtils.quote("queueSize")).append(':').append(JSONUtils.valueToString(this.getQueueSize())).append(",");    
		sb.append(JSONUtils.quote("totalMsgNum")).append(':').append(JSONUtils.valueToString(this.getTotalMsgNum())).append(",");
		sb.append(JSONUtils.quote("discardMsgNum")).append(':').append(JSONUtils.valueToString(this.getDiscardMsgNum()));
		sb.append('}');
		return sb.toString();
	}
}
