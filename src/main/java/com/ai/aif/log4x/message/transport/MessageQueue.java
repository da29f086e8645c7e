package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.message.format.Message;

/**
 * 说明：消息队列接口
 */
public interface MessageQueue {

    /**
     * False when the queue is full.
     */
    boolean offer(Message message);

    Message peek();

    Message poll();

    int size();
}
