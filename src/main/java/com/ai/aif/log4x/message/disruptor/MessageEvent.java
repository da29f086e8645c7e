package com.ai.aif.log4x.message.disruptor;

import com.ai.aif.log4x.message.format.Message;
import com.lmax.disruptor.EventFactory;

/**
 * 说明：Disruptor环形队列中的一个槽位，承载一条消息
 */
public class MessageEvent {

	public static final EventFactory<MessageEvent> EVENT_FACTORY = new EventFactory<MessageEvent>() {
		@Override
		public MessageEvent newInstance() {
			return new MessageEvent();
		}
	};

	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
