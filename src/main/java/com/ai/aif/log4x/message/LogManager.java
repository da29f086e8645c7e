/*
 * Provides static entry points that create log and performance log messages from the shared
 * factory and send them through one message service, with each write gated by a fresh check of the
 * matching enable flag.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.MessageServiceImpl;

public class LogManager {
	
	private static volatile MessageService messageService = new MessageServiceImpl();
	private static TraceConfig traceConfig  = ConfigManager.getInstance().getTraceConfig();
	
	public static void writeLog(Log logMessage) {
		try {
			// The flag is read on every call, so changing it at run time affects the very next
			// write; any failure only prints a stack trace and never reaches the caller.
			if(traceConfig.isLogEnabled()){
				messageService.writeLogMessage(logMessage);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writePerformanceLog(PerformanceLog performanceLogMessage){
		try {
			if(traceConfig.isPerformanceLogEnabled()){
				messageService.writeLogMessage(performanceLogMessage);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static PerformanceLog getPerformanceLog(){
		return MessageFactory.getInstance().createPerformanceLog();
	}
	
	public static Log getLog(){
		return MessageFactory.getInstance().createLog();
	}
	
	
}
