import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.mbean.TraceMonitor;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;

import java.lang.management.ManagementFactory;
import javax.management.ObjectName;

/**
 * What a host application does with log4x: registers the JMX monitor, traces a call with a nested
 * call, logs, and continues a trace that a caller in another process started.
 */
public class Log4xExample {

    public static void main(String[] args) throws Exception {
        ManagementFactory.getPlatformMBeanServer().registerMBean(new TraceMonitor(),
                new ObjectName("com.ai.aif.log4x:type=TraceMonitor"));
        Log4xClient client = Log4xManager.client();

        Trace root = client.getTrace();
        root.setServiceName("order.create");
        client.startTrace(root);

        Trace sub = client.getTrace();
        sub.setServiceName("stock.check");
        client.startTrace(sub);
        // what this call hands to the service it calls in another process
        String context = sub.getTraceContext().toString();
        client.finishTrace(true);

        Trace leaf = client.getTrace();
        leaf.setServiceName("order.audit");
        client.logTrace(leaf);

        Log log = client.getLog();
        log.setContent("order created");
        client.writeLog(log);

        client.finishTrace(true);
        client.clearAllThreadLocal();

        // the callee's side: it continues the trace from the context it received
        client._saveTraceContext(context);
        Trace callee = client.getTrace();
        callee.setServiceName("stock.reserve");
        client.startTrace(callee);
        client.finishTrace(true);
        client.clearAllThreadLocal();

        System.out.println("trace context sent to the callee: " + context);
        // the drain thread (Log4xDaemonThread) writes in the background: give it time to empty the queue
        Thread.sleep(2000);
        System.exit(0);
    }
}
