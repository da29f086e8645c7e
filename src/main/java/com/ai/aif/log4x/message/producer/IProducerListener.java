package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.message.format.Message;

/**
 * 说明：消息生产完成后，监控实现类需要实现的接口
 *
 */
public interface IProducerListener {
	/**
	 * 方法说明：监控方法
	 * @param type 错误类型
	 * @param msg 消息
	 */
	public void produced(String type,Message msg);
}
