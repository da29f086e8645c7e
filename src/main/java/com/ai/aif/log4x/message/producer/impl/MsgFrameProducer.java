/*
 * Publishes log messages to a topic through the message frame client, either one at a time or as a
 * batch joined into "[m1,m2]". Both paths stamp each message's time first, then wrap the text in a
 * text message. Send failures are only printed, never reported to the caller.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.msgframe.MfProducerClient;
import com.ai.aif.msgframe.common.message.MsgFTextMessage;

import java.util.List;

public class MsgFrameProducer implements IProducer {
	public  String topic;
	public MsgFrameProducer(String topic) {
		this.topic = topic;
	}

	@Override
	public void produce(Message message) {
		message.setMsgTime(System.currentTimeMillis());
		String data = message.toString();
		boolean isMsgFormatCompatible = ConfigManager.getInstance().getTraceConfig().isMsgFormatCompatible();
		if(isMsgFormatCompatible) {
			// Wraps a single message in brackets so consumers get the same array shape that
			// batches use.
			data = "[" + data + "]";
		}
		MsgFTextMessage textMessage = new MsgFTextMessage();
		textMessage.setText(data);
		try {
			// A new client is created for every send; none is kept on the instance.
			MfProducerClient client = new MfProducerClient();
			client.send(topic, textMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void produce(List<Message> list) {
		String data = "[";
		long msgTime = System.currentTimeMillis();
		for (Message message : list) {
			message.setMsgTime(msgTime);// 消息时间
			data = data.concat(message.toString().concat(","));
		}
		// Strips the last comma before closing the array; an empty list yields "]".
		data = data.substring(0, data.length() - 1).concat("]");
		MsgFTextMessage textMessage = new MsgFTextMessage();
		textMessage.setText(data);
		try {
			MfProducerClient client = new MfProducerClient();
			client.send(topic, textMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    //个性化配置Topic名称
	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return this.topic;
	}
}
