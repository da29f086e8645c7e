/*
 * Reacts to producer results by acknowledging each successfully sent Trace in TraceManager's
 * sliding window; failed sends and non-Trace messages are ignored.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.producer.IProducerListener;

/**
 * 说明：KafkaProducer生产者监控实现类
 *
 */
public class KafkaProduceListener implements IProducerListener {

	@Override
	public void produced(String type , Message msg) {
		if("ERROR".equals(type)){
			return;
		}
		if(msg instanceof Trace){
			//更新滑动窗口信息
			TraceManager.ackWindow((Trace)msg);
		}
	}
}
