package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.message.format.Message;

/**
 * 说明：消息发送接口
 */
public interface MessageSender {

    void initialize();

    void send(Message message);

    void shutdown();
}
