/*
 * A Trace that records nothing: its setters drop their arguments and its getters answer null, 0 or
 * false, so callers can hold a trace object without producing data. Its ids come fixed from
 * TraceConstants through the setupId hook, its sample flag always reads NO_SAMPLE, copy and
 * createSubTrace return fresh NullTrace objects, and toString prints only the message type.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.TraceConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NullTrace extends Trace implements Serializable{	
	/**
	 * The Trace constructor runs first, calling this class's setupId and no-op setters, then sets
	 * the type to Trace, which this line overwrites.
	 */
	public NullTrace()
	{
		this.setMsgType("NullTrace");
	}
	protected void setupId()
	{
		this.setTraceId(TraceConstants.NULLTRACE_TRACE_ID);
		this.setId(TraceConstants.NULLTRACE_ID);
		// 设置为不采样
		super.setSampleFlag(TraceConstants.Sample.NO_SAMPLE);  
	}	
	public void setProbeType(String probeType) {
		
	}
	public String getProbeType() {
		return null;
	}
	public void setParentId(String parentId) {
	}

		public String getParentId() {
		return null;
	}
	
	public void setBizid(String bizid) {
	}

	
	public String getBizid() {
		return null;
	}
	
	public void setServiceName(String serviceName) {
	}

	
	public String getServiceName() {
		return null;
	}
	
	public String getCallType() {
		return null;
	}
	
	public void setCallType(String callType) {
	}
	   
	public boolean isMainService() {
		return false;
	}
	
	public void setMainService(boolean mainService) {
	}

	
	public boolean isCrossService() {
		return false;
	}
	
	public void setCrossService(boolean crossService) {
	}

	public void setStartTime(long startTime) {
	}

	
	public long getStartTime() {
		return 0;
	}

	
	public void setElapsedTime(int elapsedTime) {
	}

	
	public int getElapsedTime() {
		return 0;
	}
   
	public void setEndTime(long endTime) {
	}
	
	public long getEndTime() {
		return 0;
	}

	public void setSuccess(boolean success) {
	}
	
	public boolean isSuccess() {
		return false;
	}

	public int getSampleFlag() {
		return TraceConstants.Sample.NO_SAMPLE;
	}

	
	public void setSampleFlag(int sampleFlag) {
	}

	
	/**
	 * A new empty map on each call, so entries put into the result are lost and Trace.copy or
	 * toString see no attributes.
	 */
	public Map<String, String> getDataMap() {
		return new HashMap<String, String>(0);
	}

	public void addData(String key, String value) {
	}
	
    public String getData(String key) {
        return null;
    }
	
    /**
     * Ignoring the context keeps the fixed trace id and id in place.
     */
    public void setTraceContext(TraceContext traceContext){
    	
    }
    
    public int getChainSize() {
		return 0;
	} 

	public void transToSubTrace(TraceContext traceContext) {		
	}
	
	public void transToSubTrace(String contextString) {		
	}

	public NullTrace copy() {
		return new NullTrace();
	}

	public NullTrace createSubTrace() {
		return copy();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer("{");		
		
		sb.append(JSONUtils.quote("msgType")).append(':').append(JSONUtils.valueToString(getMsgType())); 			
		sb.append('}');
		return sb.toString();
	}	
}
