/*
 * Holds the trace context carried by a message as a serializable bean of five fields, and flattens
 * them in a fixed order into one dot-separated string through toString.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.StringUtils;

import java.io.Serializable;

/**
 * 用于记录Trace上下文信息
 */
public class TraceContext implements Serializable {
	private static final long serialVersionUID = 1L;
	
    /**
     * 标识同一流程流畅消息的id
     */
	private String traceId;
	
	/**
     * 标识跟踪链路的唯一id
     */	
	private String id;
	
    /**
     * 调用链采样标记
     */	
	private int sampleFlag;
	
    /**
     * 手机号码
     */	
	private String phoneNum;
	
    /**
     * 服务名称
     */	
	private String serviceName;
	
	//各字段间的分隔符
	static final String FIELD_SEPARATOR = ".";
	
	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSampleFlag() {
		return sampleFlag;
	}

	public void setSampleFlag(int sampleFlag) {
		this.sampleFlag = sampleFlag;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
	 * 序列化数据输出
	 * @return String
	 */
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		// The order is traceId, id, sampleFlag, phoneNum, serviceName. A null traceId or id is
		// appended as the text null, while a blank phone or service becomes empty, so the output
		// always has four separators: traceId "t1", id "2", flag 1, no phone and service "s" give
		// "t1.2.1..s".
		buf.append(this.traceId).append(FIELD_SEPARATOR).append(this.id)
		.append(FIELD_SEPARATOR).append(this.sampleFlag);
		buf.append(FIELD_SEPARATOR).append(StringUtils.isNotBlank(phoneNum) ? phoneNum : "");
		buf.append(FIELD_SEPARATOR).append(StringUtils.isNotBlank(serviceName) ? serviceName : "");
		return buf.toString();
	}
}
