/*
 * Bounded in-memory message queue: offers never block and fail when the queue is full, while polls
 * wait briefly for a message.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.transport.MessageQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** 
 * 说明：默认的消息队列实现 
 * 
 */
public class DefaultMessageQueue implements  MessageQueue{
	//消息队列
	private BlockingQueue<Message> m_queue;

	/**
	 * 构造函数
	 * @param size 消息队列大小
	 */
	public DefaultMessageQueue(int size) {
		//采用内存队列存储
		m_queue = new LinkedBlockingQueue<Message>(size);
	}

	@Override
	public boolean offer(Message message) {
		// Returns false at once when the queue already holds size messages, so the caller must
		// decide whether to drop the message.
		return m_queue.offer(message);
	}

	@Override
	public Message peek() {
		return m_queue.peek();
	}

	@Override
	public Message poll() {
		// Waits at most 5 ms; returns null both on timeout and on interrupt.
		try {
			// 最多等待5毫秒
			return m_queue.poll(5L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			//防止队列中有阻塞,直接返回null
			return null;
		}
	}

	@Override
	public int size() {
		return m_queue.size();
	}
}
