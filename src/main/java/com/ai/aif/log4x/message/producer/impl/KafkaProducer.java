/*
 * Sends log messages to one Kafka topic as strings: one message, or a batch joined into a
 * JSON-style array. Each instance owns its own producer, built from the shared Kafka properties,
 * and the optional listener is told about every message's outcome. The listener receives an empty
 * type on success or "ERROR" on failure. No exception reaches the caller.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.log4x.message.producer.IProducerListener;

import java.util.List;
import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * kafka生产者对象
 * 
 */
public class KafkaProducer implements IProducer {
	private static Logger log = LoggerFactory.getLogger(KafkaProducer.class);
	private final Producer<String, String> producer;
	public  String topic;
	private IProducerListener listener;

	public KafkaProducer(String topic) {
		Properties props = ConfigManager.getInstance().getTraceConfig()
				.getKafkaProperties();
		producer = new Producer<String, String>(new ProducerConfig(props));
		this.topic = topic;
	}

	public KafkaProducer(String topic, IProducerListener listener) {
		Properties props = ConfigManager.getInstance().getTraceConfig()
				.getKafkaProperties();
		producer = new Producer<String, String>(new ProducerConfig(props));
		this.topic = topic;
		this.listener = listener;
	}

	public IProducerListener getListener() {
		return listener;
	}

	public void setListener(IProducerListener listener) {
		this.listener = listener;
	}

	@Override
	public void produce(Message message) {
		message.setMsgTime(System.currentTimeMillis());// 消息时间
		String data = message.toString();
		boolean isMsgFormatCompatible = ConfigManager.getInstance().getTraceConfig().isMsgFormatCompatible();
		// In compatibility mode a single message is wrapped as "[msg]", the same shape the batch
		// method sends.
		if(isMsgFormatCompatible) {
			data = "[" + data + "]";
		}
		try {
			producer.send(new KeyedMessage<String, String>(topic, data));
			//是否写入日志
			if(ConfigManager.getInstance().getTraceConfig().getKafkaProperties().getProperty("write.log.file", "false").equalsIgnoreCase("true")){
				log.info(data);
			}
			if (listener != null) {//发送成功，调用监听器告知
				listener.produced("", message);
			}
		} catch (Throwable e) {
			if (listener != null) {//发送失败，调用监听器告知
				listener.produced("ERROR", message);
			}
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
		// Removes the trailing comma: messages "a" and "b" give "[a,b," then "[a,b]". An empty
		// list gives just "]", because the substring drops the opening bracket.
		data = data.substring(0, data.length() - 1).concat("]");
		try {
			if(ConfigManager.getInstance().getTraceConfig().getKafkaProperties().getProperty("write.log.file", "false").equalsIgnoreCase("true")){
				log.info(data);
			}
			producer.send(new KeyedMessage<String, String>(topic, data));
			if (listener != null) {//发送成功，调用监听器告知
				// The whole batch goes in one send, so every message in it gets the same outcome.
				for (Message message : list) {
					listener.produced("", message);
				}
			}
		} catch (Throwable e) {
			if (listener != null) {//发送失败，调用监听器告知
				for (Message message : list) {
					listener.produced("ERROR", message);
				}
			}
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
