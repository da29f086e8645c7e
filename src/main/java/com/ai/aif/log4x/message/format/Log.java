/*
 * A free-text log message with extra string attributes, serialized to JSON by toString.
 * Construction runs setup, which tags the type as Log, fills host and app name through
 * Message.setup and, when the client's current trace exists and holds an opId, copies that opId
 * into the attributes. msgTime is never set here, so it prints as 0 unless a caller sets it.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Log extends Message 
{	
	private static final long serialVersionUID = 1L;
	private String content;
	private Map<String, String> attrMap = new HashMap<String, String>();
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	

	public Map<String, String> getDataMap() {
		return attrMap;
	}

	public void addData(String key, String value) {
        getDataMap().put(key, value);
    }

    public String getData(String key) {
        return getDataMap().get(key);
    }
	public Log( )
	{		
		this.setup();
	}	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("{");		
		buffer.append(JSONUtils.quote("hostIp")).append(':').append(JSONUtils.valueToString(this.getHostIp())).append(",");
		buffer.append(JSONUtils.quote("appName")).append(':').append(JSONUtils.valueToString(this.getAppName())).append(",");
		if ( getDataMap() != null )
		{
			for (Iterator<String> iterator = getDataMap().keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				// Attribute values go through StringUtils.toUTF8 but keys do not, and the order
				// follows HashMap iteration, not insertion.
				buffer.append(JSONUtils.quote(key)).append(':').append(JSONUtils.valueToString(StringUtils.toUTF8(getDataMap().get(key)))).append(",");
			}
		}
		buffer.append(JSONUtils.quote("content")).append(':').append(JSONUtils.valueToString(this.getContent())).append(",");		
		buffer.append(JSONUtils.quote("msgTime")).append(':').append(JSONUtils.valueToString(this.getMsgTime()));		
		buffer.append("}");
		return buffer.toString();
	}	
	public void setup()
	{
		super.setMsgType("Log");
		super.setup();	
		// Without a current trace, or when it has no opId, the attribute map stays empty.
		if ( Log4xManager.client().getCurrentTrace() != null )
		{	
			if( Log4xManager.client().getCurrentTrace().getData("opId") != null)
			{
				addData("opId", Log4xManager.client().getCurrentTrace().getData("opId"));
			}
		}
	}
}
