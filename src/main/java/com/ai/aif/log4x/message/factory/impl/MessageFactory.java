/*
 * Builds the message objects through one shared, eagerly created instance; every create method
 * returns a new object whose own constructor fills in type, host and app name.
 */
package com.ai.aif.log4x.message.factory.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.factory.IMessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;

public class MessageFactory implements IMessageFactory
{
	private static final MessageFactory _instance = new MessageFactory();
	private MessageFactory()
	{
		ConfigManager.getInstance();
	}	
	public static MessageFactory getInstance()
	{
		return _instance;
	}
	public Trace createTrace()
	{
		return new Trace();
	}
	public Trace createErrorTrace()
	{
		Trace t = new Trace();
		// Keeps the generated id but swaps its first character for 'e', so an id such as x7f3
		// becomes e7f3 with the same length.
		t.setId('e'+t.getId().substring(1));
		t.setProbeType("ERR");
		return t;
	}
	public Trace createNullTrace() {
		return new NullTrace();
	}
	public Metric createMetric()
	{
		return new Metric();
	}
	public Log createLog()
	{
		return new Log();
	}	
	public PerformanceLog createPerformanceLog()
	{
		return new PerformanceLog();
	}	
}
