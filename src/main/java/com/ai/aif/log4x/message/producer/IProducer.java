package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.message.format.Message;

import java.util.List;

/**
 * 说明：消息生产者接口，将消息写到输出端（文件、kafka、msgFrame）
 */
public interface IProducer {

    void produce(Message message);

    /**
     * Sends the whole list as one "[a,b,...]" record.
     */
    void produce(List<Message> list);
}
