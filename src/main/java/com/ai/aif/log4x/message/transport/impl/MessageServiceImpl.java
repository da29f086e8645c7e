package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.message.transport.MessageService;

/**
 * 说明：默认消息服务实现，消息交给DefaultMessageSenderImpl
 */
public class MessageServiceImpl implements MessageService {

	/**
	 * One sender for every service: only the first DefaultMessageSenderImpl starts a drain thread.
	 */
	private static final MessageSender sender = new DefaultMessageSenderImpl();

	@Override
	public void writeTraceMessage(Trace trace) {
		sender.send(trace);
	}

	@Override
	public void writeLogMessage(Message message) {
		sender.send(message);
	}
}
