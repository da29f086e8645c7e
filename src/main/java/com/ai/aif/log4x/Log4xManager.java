/*
 * Lazily creates one shared BasicLog4xClient with double-checked locking on a volatile field; this
 * instance is separate from the one Log4xClient.getInstance keeps in its own field.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.client.BasicLog4xClient;

/**
 * log4x manager 用于传递 client 给 aspect(全局类)
 * 
 */
public class Log4xManager {
    private static volatile Log4xClient client;

    public static Log4xClient client() {
        if (client == null) {
            synchronized (Log4xClient.class) {
                if (client == null) {
                    client = new BasicLog4xClient();
                }
            }
        }
        return client;
    }


}
