/*
 * One span of a traced call chain. Trace id, own id, sample flag, phone number and service name
 * live in a TraceContext so they can be exported and adopted as a unit; the other fields sit on
 * the object. A child span is made either by createSubTrace on the parent object, or by building a
 * fresh Trace and calling transToSubTrace with a received TraceContext or dotted context string.
 * copy and createSubTrace mark their results old, which turns later transToSubTrace calls into
 * no-ops, and toString renders everything as JSON with any exception last.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;
import com.ai.aif.log4x.util.UUIDFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Trace extends Message implements Serializable {

    
	private static final long serialVersionUID = 1L;
	private String probeType;	
    private String parentId; 
    private String bizid;
    private String callType;
    private boolean mainService = true;
	private boolean crossService = false;
	private long startTime;        
    private int elapsedTime;
    private long endTime;
    private boolean success;
    /**
     * Set by addException, shared by reference in copy and rendered by toString as retMsg.
     */
    private Throwable throwable; 
    private String caller;
    /**
     * Output lines joined by newlines; kept only on this object, not carried into copies or sub
     * traces.
     */
    private StringBuilder appLog =  new StringBuilder();
    public void addException(Throwable t)
    {
    	throwable = t;
    }
    
    /**
     * True until growOld runs; transToSubTrace acts only while it is true.
     */
    private boolean newFlag = true;
    /**
     * Depth in the chain: 1 for a root, parent plus 1 for each createSubTrace.
     */
    private AtomicInteger chainSize = new AtomicInteger(1); 
    
    private Map<String, String> attrMap = new HashMap<String, String>();  
    /**
     * Initialized before the constructor body runs, so setupId can already write ids into it.
     */
    private TraceContext traceContext = new TraceContext();  
    public Trace( )
    {
    	// An override here runs before any subclass field is initialized, so it may only use this
    	// class's state.
    	setupId(); // 子类可重载此方法以设置自己的ID
    	this.setSampleFlag(TraceConstants.Sample.INIT_SAMPLE);
		// With no probe type configured the field stays null.
		if(ConfigManager.getInstance().getTraceConfig().getProbeType() != null)
			this.setProbeType(ConfigManager.getInstance().getTraceConfig().getProbeType());
		super.setMsgType("Trace");
		super.setup();		
    }	
    protected void setupId()
	{
		this.setId(UUIDFactory.createUUID());
	}
	public void setProbeType(String probeType) {
		this.probeType = probeType;
		
	}
	public String getProbeType() {
		return probeType;
	}
	public void setTraceId(String traceId) {
		getTraceContext().setTraceId(traceId);
	}
    public String getTraceId() {
		return getTraceContext().getTraceId();
	}
    
	public void setId(String id) {
		getTraceContext().setId(id);
	}
	public String getId() {
		return getTraceContext().getId();
	}
		
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setBizid(String bizid) {
		this.bizid = bizid;
	}
	public String getBizid() {
		return bizid;
	}
	public void setServiceName(String serviceName) {
		this.traceContext.setServiceName(serviceName);
	}
	public String getServiceName() {
		return this.traceContext.getServiceName();
	}
	public String getCallType() {
		return callType;
	}
	public void setCallType(String callType) {
		this.callType = callType;
	}
	public boolean isMainService() {
		return mainService;
	}
	public void setMainService(boolean mainService) {
		this.mainService = mainService;
	}
	public boolean isCrossService() {
		return crossService;
	}
	public void setCrossService(boolean crossService) {
		this.crossService = crossService;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStartTime() {
		return this.startTime;
	}
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public int getElapsedTime() {
		return this.elapsedTime;
	}
	
 
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isSuccess() {
		return this.success;
	}
    
	public String getPhoneNum() {
		return getTraceContext().getPhoneNum();
	}
	
	public void setPhoneNum(String phoneNum) {
		getTraceContext().setPhoneNum(phoneNum);
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public int getSampleFlag() {
		return getTraceContext().getSampleFlag();
	}
	public void setSampleFlag(int sampleFlag) {		
		getTraceContext().setSampleFlag(sampleFlag);		
	}	

	public Map<String, String> getDataMap() {
		return attrMap;
	}

	/**
	 * Key sn is mirrored into the context's phone number, so addData("sn", "138") also makes
	 * getPhoneNum return 138.
	 */
	public void addData(String key, String value) {		
		if ( "sn".equals(key) )
		{	
			setPhoneNum(value);
		}		
        getDataMap().put(key, value);
    }

    public String getData(String key) {
        return getDataMap().get(key);
    }

	public String getCaller() {
		return caller;
	}
	public void setCaller(String caller) {		
		this.caller = caller;
	}	
	
	public String getAppLog() {
		return appLog.toString();
	}
	//追加一条输出日志
	public void addAppLog(String log) {
		// A separator goes only between entries: adding a then b gives a\nb, and after clearAppLog
		// the next entry starts without one.
		if(appLog.length() > 0)
		{
			appLog.append("\n");
		}
		appLog.append(log);
	}
	public void clearAppLog() {
		appLog.delete(0, appLog.length());
	}
	
	
	
	/**
	 * Copies the five context values into this trace's own context instead of keeping the
	 * argument, so later changes to the argument do not reach this trace; null is ignored and
	 * parentId and caller are untouched.
	 */
	public void setTraceContext(TraceContext traceContext) {
		if (traceContext != null) {
			setTraceId(traceContext.getTraceId());
			setId(traceContext.getId());
			setSampleFlag(traceContext.getSampleFlag());
			setPhoneNum(traceContext.getPhoneNum());
			setServiceName(traceContext.getServiceName());
		}
	}
	 
	public TraceContext getTraceContext() {
		return this.traceContext;
	}
    
	private void growOld()
	{
		this.newFlag = false;
	}
	private boolean isNew()
	{
		return this.newFlag;
	}
	private boolean isOld()
	{
		return !isNew();
	}
	// 供创建子Trace使用
	private void incrementChainSize()
	{
		chainSize.incrementAndGet();
	}
	// 供copy和创建子Trace使用
	private void setChainSize(int chainSize)
	{
		this.chainSize.set(chainSize);
	}
	public int getChainSize() {
		return chainSize.get();
	} 
	
	/**
	 * Turns a fresh trace into a child of the span the context describes: its id becomes parentId,
	 * its service name becomes caller, and trace id, sample flag and phone number are inherited.
	 * This method does not mark the trace old itself, so repeated calls each take effect;
	 * chainSize stays unchanged.
	 */
	public void transToSubTrace(TraceContext traceContext) {
		// 不重复设置
		if (isOld()) return;
		if ( traceContext != null)
		{
			this.setTraceId(traceContext.getTraceId());
			this.setParentId(traceContext.getId());
			this.setSampleFlag(traceContext.getSampleFlag());
			this.addData("sn",traceContext.getPhoneNum());					  
			this.setPhoneNum(traceContext.getPhoneNum());	 
			this.setCaller(traceContext.getServiceName());  
		}  
	}
	/**
	 * Parses the dotted form traceId.parentId.sampleFlag.sn.caller: T1.P9.1.138.svc gives trace id
	 * T1, parent P9, sample flag 1, sn 138 and caller svc.
	 */
	public void transToSubTrace(String contextString) {		
		// 不重复设置
		if (isOld()) return;
		if ( StringUtils.isNotBlank(contextString) )
		{   
			int formerIndex = 0;
			int latterIndex = contextString.indexOf(".");
			String[] values = new String[5];
			int index = 0;
			while (latterIndex != -1) {
				values[index++] = contextString.substring(formerIndex, latterIndex);
				formerIndex = latterIndex + 1;
				latterIndex = contextString.indexOf(".", formerIndex);
				// At most four pieces are cut at dots, so index ends at 4 or below and the
				// remainder lands in the last filled slot: T1.P9.1.138.a.b gives caller a.b, while
				// T1.P9 fills only the first two slots.
				if (index > 3) {
					break;
				}
			}
			if (index < 5) {
				values[index] = contextString.substring(formerIndex);
			}
			
			this.setTraceId(values[0]);
			this.setParentId(values[1]);			
			// A third field that StringUtils.isInteger rejects makes the trace unsampled with
			// NO_SAMPLE.
			if (StringUtils.isInteger(values[2]))
			{
				this.setSampleFlag(Integer.parseInt(values[2]));
			}
			else
			{
				this.setSampleFlag(TraceConstants.Sample.NO_SAMPLE);
			}
			// A blank sn or caller field leaves the current values unchanged.
			if (StringUtils.isNotBlank(values[3]))
			{   
				this.addData("sn",values[3]);	
				this.setPhoneNum(values[3]);
			}	
			if (StringUtils.isNotBlank(values[4]))
			{  
				this.setCaller(values[4]);
			}		
		}
	}  	
	/*复制当前对象的属性，ID重新生成
	 * SN，Caller，chainSize继承，不复制startTime和endTime
	 * */
	public Trace copy() {
		// The new Trace's constructor generates a fresh id; elapsedTime, appLog and msgTime are
		// not carried over, and the phone number reaches the copy only through an sn entry in the
		// data copied below.
		Trace cloneTrace = new Trace();
		cloneTrace.setAppName(this.getAppName());
		cloneTrace.setBizid(this.getBizid());
		cloneTrace.setHostIp(this.getHostIp());
		cloneTrace.setProbeType(this.getProbeType());
		cloneTrace.setServiceName(this.getServiceName());
		cloneTrace.setMainService(this.isMainService());
		cloneTrace.setCrossService(this.isCrossService());
		cloneTrace.setSuccess(this.isSuccess());
		cloneTrace.setTraceId(this.getTraceId());
		cloneTrace.setParentId(this.getParentId());
		cloneTrace.setSampleFlag(this.getSampleFlag());
		cloneTrace.setCaller(this.getCaller());	
		// 标记为旧Trace，之后transToSubTrace不再生效
		cloneTrace.growOld();
		// Chain size is kept as is, whereas createSubTrace adds 1.
		cloneTrace.setChainSize(this.getChainSize());
		cloneTrace.setCallType(this.getCallType());
		// The exception object is shared, not cloned.
		cloneTrace.addException(this.throwable);
		// 扩展属性
		if ( this.getDataMap() != null )
		{
			for (Iterator<String> iterator = this.getDataMap().keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();				
				cloneTrace.addData(key,this.getDataMap().get(key));			
			}
		}
		return cloneTrace;
	}
	
	/**
	 * Child of this span with a new id: parent is this id, caller is this service name, trace id
	 * and sample flag are inherited, and chain size grows by one, so a parent at 2 yields a child
	 * at 3. Data map, phone number, bizid and service name are not passed down, and the child is
	 * marked old so transToSubTrace cannot override these links.
	 */
	public Trace createSubTrace() {
		Trace subTrace = new Trace();
		subTrace.setTraceId(this.getTraceId());
		subTrace.setParentId(this.getId());
		subTrace.setChainSize(this.getChainSize());
		subTrace.setSampleFlag(this.getSampleFlag());
		
		subTrace.setCaller(this.getServiceName());
		subTrace.setMainService(false);
		
		subTrace.growOld();
		subTrace.incrementChainSize();
		return subTrace;
	}
	/**
	 * Keys appear in a fixed order, with data-map entries between bizid and startTime in HashMap
	 * order; mainService and crossService are written only when true, so an absent key means
	 * false.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("{");
		sb.append(JSONUtils.quote("traceId")).append(':').append(JSONUtils.valueToString(getTraceId())).append(",");				
		sb.append(JSONUtils.quote("id")).append(':').append(JSONUtils.valueToString(getId())).append(",");
		sb.append(JSONUtils.quote("parentId")).append(':').append(JSONUtils.valueToString(getParentId())).append(",");
		sb.append(JSONUtils.quote("probeType")).append(':').append(JSONUtils.valueToString(getProbeType())).append(",");
		sb.append(JSONUtils.quote("hostIp")).append(':').append(JSONUtils.valueToString(getHostIp())).append(",");
		sb.append(JSONUtils.quote("appName")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getAppName()))).append(",");		 
		sb.append(JSONUtils.quote("serviceName")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getServiceName()))).append(",");
		sb.append(JSONUtils.quote("caller")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getCaller()))).append(",");
		sb.append(JSONUtils.quote("callType")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getCallType()))).append(",");			
		sb.append(JSONUtils.quote("appLog")).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getAppLog()))).append(",");
		if(this.isMainService()) {
			sb.append(JSONUtils.quote("mainService")).append(':').append(JSONUtils.valueToString(this.isMainService())).append(",");
		}
		if(this.isCrossService()) {
			sb.append(JSONUtils.quote("crossService")).append(':').append(JSONUtils.valueToString(this.isCrossService())).append(",");
		}
		sb.append(JSONUtils.quote("bizid")).append(':').append(JSONUtils.valueToString(getBizid())).append(",");
		if ( getDataMap() != null )
		{
			for (Iterator<String> iterator = getDataMap().keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				sb.append(JSONUtils.quote(key)).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getDataMap().get(key)))).append(",");
				
			}
		}
		sb.append(JSONUtils.quote("startTime")).append(':').append(JSONUtils.valueToString(this.getStartTime())).append(",");		 
		sb.append(JSONUtils.quote("elapsedTime")).append(':').append(JSONUtils.valueToString(this.getElapsedTime())).append(",");
		sb.append(JSONUtils.quote("endTime")).append(':').append(JSONUtils.valueToString(this.getEndTime())).append(",");
		sb.append(JSONUtils.quote("msgTime")).append(':').append(JSONUtils.valueToString(this.getMsgTime())).append(",");
		sb.append(JSONUtils.quote("success")).append(':').append(JSONUtils.valueToString(this.isSuccess()));
		// 异常信息最后输出
		if( throwable != null )
		{
			sb.append(",");
			sb.append(JSONUtils.quote("retMsg")).append(':');
			StringBuffer retMsg = new StringBuffer();
    		String[] elines = TraceUtils.render(throwable);
    		for(String str:elines)
    			retMsg.append(str.replaceAll("\"","'") + "\n");
    		sb.append(JSONUtils.quote(retMsg.toString()));
		}
		sb.append("}");
		return sb.toString();
	}	
}
