package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;

/**
 * 说明：消息服务接口，供TraceManager、LogManager写消息
 */
public interface MessageService {

    void writeTraceMessage(Trace trace);

    void writeLogMessage(Message message);
}
