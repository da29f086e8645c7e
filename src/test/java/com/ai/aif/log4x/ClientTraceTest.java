package com.ai.aif.log4x;

import com.ai.aif.log4x.mbean.TraceMonitor;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import static com.ai.aif.log4x.Log4xTestSupport.awaitLine;
import static com.ai.aif.log4x.Log4xTestSupport.field;
import static com.ai.aif.log4x.Log4xTestSupport.hasLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1-3, 5, 6, 9, 10 and 12 through Log4xManager.client(), with the file appender, and the end of
 * an application that uses them.
 */
public class ClientTraceTest {

    private static File traceFile;
    private static File logFile;
    private final Log4xClient client = Log4xManager.client();

    @BeforeClass
    public static void configure() throws Exception {
        File dir = Log4xTestSupport.configure("trace.enabled=true", "log.enabled=true", "appender=file",
                "flush.error.enable=true", "trace.entrance=WEB", "msg.service.filter.excludes=noisy.svc");
        traceFile = Log4xTestSupport.fileOf(dir, "trace");
        logFile = Log4xTestSupport.fileOf(dir, "log");
    }

    @After
    public void clear() {
        client.clearAllThreadLocal();
    }

    private Trace start(String serviceName) {
        Trace trace = client.getTrace();
        trace.setServiceName(serviceName);
        client.startTrace(trace);
        return trace;
    }

    @Test
    public void traceChainIsWrittenWithOneTraceIdAndParentLinks() throws Exception {
        Trace root = start("chain.root");
        Trace sub = start("chain.sub");
        client.flushTrace(true);
        client.finishTrace(false);

        awaitLine(traceFile, field("id", sub.getId()), field("traceId", root.getTraceId()),
                field("parentId", root.getId()), field("caller", "chain.root"), "\"success\":true");
        awaitLine(traceFile, field("id", root.getId()), "\"parentId\":null", "\"success\":false");
        assertTrue(root.getStartTime() > 0 && root.getEndTime() >= root.getStartTime());
        assertNull(client.getCurrentTrace());
    }

    @Test
    public void exceptionIsWrittenInsideTheOneLineRecord() throws Exception {
        Trace trace = start("failing.svc");
        trace.addException(new IllegalStateException("no file C:\\data"));
        client.finishTrace(false);

        awaitLine(traceFile, field("id", trace.getId()),
                "\"retMsg\":\"java.lang.IllegalStateException: no file C:\\\\data\\n\\tat ", "\\n\"}]");
    }

    /**
     * A host application's main: it traces a call, waits a moment and returns.
     */
    public static void main(String[] args) throws Exception {
        Trace trace = Log4xManager.client().getTrace();
        trace.setServiceName("main.svc");
        Log4xManager.client().logTrace(trace);
        Thread.sleep(500);
    }

    @Test
    public void applicationEndsWhenItsMainReturns() throws Exception {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        File dir = Log4xTestSupport.show("trace.enabled=true", "appender=file");
        Thread.currentThread().setContextClassLoader(old);
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                dir + File.pathSeparator + System.getProperty("java.class.path"), ClientTraceTest.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(dir, "main.out")).start();
        try {
            assertTrue("the JVM did not end", process.waitFor(30, TimeUnit.SECONDS));
        } finally {
            process.destroyForcibly();
        }
        awaitLine(Log4xTestSupport.fileOf(dir, "trace"), field("serviceName", "main.svc"));
    }

    @Test
    public void continuedTraceIsWrittenUnderTheNextServiceName() throws Exception {
        Trace parent = start("cont.svc");
        client.continueTrace(parent, "");
        assertEquals("cont.svc.next", client.getCurrentTrace().getServiceName());
        client.flushTrace(true);
        client.finishTrace(true);

        awaitLine(traceFile, field("serviceName", "cont.svc.next"), field("traceId", parent.getTraceId()));
    }

    @Test
    public void calleeContinuesTheCallersTraceFromItsContext() throws Exception {
        Trace caller = start("x.caller");
        caller.addData("sn", "13800000000");
        String context = caller.getTraceContext().toString();
        client.finishTrace(true);
        client.clearAllThreadLocal();

        client._saveTraceContext(context);
        assertEquals(context, client.getTraceContext());
        Trace callee = client.getTrace();
        callee.setServiceName("x.callee");
        client._saveTrace(callee);
        assertSame(callee, client.getTrace());
        client.startTrace(callee);
        assertSame(callee, client.getCurrentTrace());
        client.finishTrace(true);

        awaitLine(traceFile, field("id", callee.getId()), field("traceId", caller.getTraceId()),
                field("parentId", caller.getId()), field("caller", "x.caller"), field("sn", "13800000000"));
    }

    @Test
    public void unfinishedSpansAreReportedAsOneErrTraceOnClear() throws Exception {
        start("left.open");
        client.clearAllThreadLocal();

        assertNull(client.getCurrentTrace());
        awaitLine(traceFile, field("probeType", "ERR"), "not_finish", "left.open");
    }

    @Test
    public void logCarriesTheOpIdOfTheCurrentTrace() throws Exception {
        Trace trace = start("log.svc");
        trace.addData("opId", "op-7");
        Log log = client.getLog();
        log.setContent("order \"42\" created");
        client.writeLog(log);
        client.finishTrace(true);

        awaitLine(logFile, field("opId", "op-7"), "\"content\":\"order \\\"42\\\" created\"");
    }

    @Test
    public void excludedServiceIsNotWritten() throws Exception {
        Trace excluded = start("noisy.svc");
        client.finishTrace(true);
        Trace kept = start("quiet.svc");
        client.finishTrace(true);

        awaitLine(traceFile, field("id", kept.getId()));
        assertFalse(hasLine(traceFile, field("id", excluded.getId())));
    }

    @Test
    public void entranceProbeStartsAFreshChain() throws Exception {
        Trace outer = start("outer.svc");
        Trace entrance = client.getTrace();
        entrance.setProbeType("WEB");
        entrance.setServiceName("web.entry");
        client.startTrace(entrance);

        assertTrue(entrance.getTraceId().endsWith("01"));
        assertNotEquals(outer.getTraceId(), entrance.getTraceId());
        assertEquals("", entrance.getParentId());
        client.finishTrace(true);
        assertNull("the outer span was dropped from the stack", client.getCurrentTrace());
        awaitLine(traceFile, field("id", entrance.getId()), field("traceId", entrance.getTraceId()));
    }

    @Test
    public void jmxOperationsChangeTheLiveSettings() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.ai.aif.log4x:type=TraceMonitor");
        server.registerMBean(new TraceMonitor(), name);
        String[] text = {String.class.getName()};
        String[] flag = {boolean.class.getName()};
        try {
            server.invoke(name, "flushServiceIncludes", new Object[] {"kept.svc"}, text);
            assertEquals("kept.svc", server.invoke(name, "fetchServiceIncludes", null, null));
            Trace dropped = start("dropped.svc");
            client.finishTrace(true);
            Trace kept = start("kept.svc");
            client.finishTrace(true);
            awaitLine(traceFile, field("id", kept.getId()));
            assertFalse(hasLine(traceFile, field("id", dropped.getId())));

            server.invoke(name, "flushTraceEnabledFlag", new Object[] {false}, flag);
            assertEquals(false, server.invoke(name, "fetchTraceEnabledFlag", null, null));
            assertTrue(client.getTrace() instanceof NullTrace);
        } finally {
            server.invoke(name, "flushServiceIncludes", new Object[] {""}, text);
            server.invoke(name, "flushTraceEnabledFlag", new Object[] {true}, flag);
            server.unregisterMBean(name);
        }
    }
}
