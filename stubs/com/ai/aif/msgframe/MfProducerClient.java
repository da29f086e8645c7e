/*
 * STAND-IN for the msgFrame producer client, which is the maker's own and not served by any
 * registry. There is no broker: each send appends the message text as one line to a file named
 * after the topic, in the folder given by the JVM property "msgframe.stub.dir" (default
 * "target/msgframe"). Only the members that log4x calls. Not packed into the jar.
 */
package com.ai.aif.msgframe;

import com.ai.aif.msgframe.common.message.MsgFTextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class MfProducerClient {

    public void send(String topic, MsgFTextMessage message) throws IOException {
        File dir = new File(System.getProperty("msgframe.stub.dir", "target/msgframe"));
        dir.mkdirs();
        synchronized (MfProducerClient.class) {
            try (OutputStream out = new FileOutputStream(new File(dir, topic), true)) {
                out.write((message.getText() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
