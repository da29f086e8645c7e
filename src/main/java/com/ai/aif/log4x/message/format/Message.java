/*
 * Base of every message type: it holds the type tag, host IP, app name, message time and a
 * lifecycle state. Its constructor leaves host and app name empty; subclasses call setup to fill
 * them from TraceUtils and override toString with their own JSON layout.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.Serializable;

public class Message implements Serializable
{	
	public enum MessageState
  { 	
      /**
       * changeState accepts any of these at any time; no transition order is enforced here.
       */
      start, finish, produced
  };
	private static final long serialVersionUID = 1L;
	private String msgType = "Message";
	private String hostIp;		
	private String appName;
	private long msgTime;
	private MessageState status = MessageState.start;
	public Message()
	{
	}	
	public String getMsgType() {
		return msgType;
	}
    public void setMsgType(String msgType) {
		this.msgType = msgType;
	}    
    public String getHostIp() {
		return hostIp;
	}
    public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}
    public String getAppName() {
		return appName;
	}
    public void setAppName(String appName) {
		this.appName = appName;
	}
    public long getMsgTime() {
		return msgTime;
	}
    public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
    /**
     * Null-safe, case-sensitive comparison: a null type matches only a null argument.
     */
    public boolean matchType(String msgType)
    {
    	return this.getMsgType() == null ? msgType == null : this.getMsgType().equals(msgType);
    }
    public String toString()
	{
		StringBuffer sb = new StringBuffer("{");
		sb.append(JSONUtils.quote("msgType")).append(':').append(JSONUtils.valueToString(getMsgType()));
		sb.append('}');
		return sb.toString();
	}
	public void setup()
	{
		this.setHostIp(TraceUtils.getHostIp());	
		this.setAppName(TraceUtils.getCurrServerName());
	}
	public void changeState(MessageState state)
	{
		this.status = state;
	}
	
	public MessageState getState()
	{
		return this.status;
	}
}
