package com.ai.aif.log4x.message.factory;

import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;

/**
 * 消息工厂接口。<BR>
 */
public interface IMessageFactory {

    Trace createTrace();

    Trace createErrorTrace();

    Trace createNullTrace();

    Metric createMetric();

    Log createLog();

    PerformanceLog createPerformanceLog();
}
