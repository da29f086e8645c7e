package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.TraceConstants;

/**
 * JVM指标消息：名称/取值对，与Log一样输出为JSON。<BR>
 */
public class Metric extends Log {

    private static final long serialVersionUID = 1L;

    public void setup() {
        super.setup();
        super.setMsgType(TraceConstants.MSG_TYPE_METRIC);
    }
}
