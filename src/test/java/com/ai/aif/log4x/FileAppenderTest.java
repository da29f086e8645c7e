/*
 * Runs the file appender with max.file.size=1 and metric.flag=true. The folder and trace file set
 * in @BeforeClass are shared by all four tests, so each test can see the others' files. One test
 * fills the trace file until a timestamped copy appears, one drives FileProducer directly in a
 * subfolder, one waits for JVM metrics, and one plants aged rotated names and waits for them to be
 * deleted.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import static com.ai.aif.log4x.Log4xTestSupport.awaitLine;
import static com.ai.aif.log4x.Log4xTestSupport.field;
import static com.ai.aif.log4x.Log4xTestSupport.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Jobs 13, 14 and 16 with the file appender: rotation at the max size (gzip and mapped files), JVM
 * metrics, and the removal of rotated trace files seven days old.
 */
public class FileAppenderTest {

    private static File dir;
    private static File traceFile;

    @BeforeClass
    public static void configure() throws Exception {
        dir = Log4xTestSupport.configure("trace.enabled=true", "appender=file", "max.file.size=1", "metric.flag=true");
        traceFile = Log4xTestSupport.fileOf(dir, "trace");
    }

    /**
     * Rotated trace files with content (the removal test leaves an empty one).
     */
    private static File[] rotated() {
        // A rotated name is "trace" plus a 14-digit yyyyMMddHHmmss suffix. Empty files are skipped
        // so the removal test's files never count. listFiles returns null if the folder does not
        // exist yet.
        File[] files = traceFile.getParentFile().listFiles(f -> f.getName().matches("trace\\.\\d{14}") && f.length() > 0);
        return files == null ? new File[0] : files;
    }

    @Test
    public void traceFileIsRotatedAtTheMaxSize() throws Exception {
        Log4xClient client = Log4xManager.client();
        Random random = new Random(1);
        // Each trace carries at least 65536 hex characters, so with the 1 MB limit a rotation
        // should follow after roughly 16 traces. The loop stops at the first rotated file or after
        // 200 tries. The seeded Random makes the payload the same on every run.
        for (int i = 0; i < 200 && rotated().length == 0; i++) {
            StringBuilder payload = new StringBuilder();
            while (payload.length() < 65536) {
                payload.append(Long.toHexString(random.nextLong()));
            }
            Trace trace = client.getTrace();
            trace.addData("payload", payload.toString());
            client.logTrace(trace);
            Thread.sleep(5);
        }

        File[] rotated = rotated();
        assertTrue("no rotated trace file", rotated.length > 0);
        // A rotated file must hold at least 1024*1024 bytes, so max.file.size=1 counts megabytes.
        // The first line opening "[{\"traceId\"" shows that each record is a one-element JSON
        // array.
        assertTrue(rotated[0].length() >= 1024 * 1024);
        assertTrue(lines(rotated[0]).get(0).startsWith("[{\"traceId\""));
        // After rotation, the fresh trace file must still receive records. A trace sent alone
        // through logTrace is expected to be marked callType Leaf.
        client.logTrace(client.getTrace());
        awaitLine(traceFile, "\"callType\":\"Leaf\"");
    }

    @Test
    public void mappedFileIsRotatedWhenTheNextLineDoesNotFit() throws Exception {
        // Building a producer on a bare name, with no folder part, must not throw.
        new FileProducer("bare-name"); // a bare name has the working folder as its parent
        File file = new File(dir, "mapped/data");
        FileProducer producer = new FileProducer(file.getPath());
        char[] line = new char[1000];
        Arrays.fill(line, 'x');
        for (int i = 0; i < 1100; i++) {
            producer.writeFile(i + new String(line));
        }
        File[] rotated = file.getParentFile().listFiles(f -> f.getName().startsWith("data."));
        assertEquals(1, rotated.length);
        assertTrue(lines(rotated[0]).get(0).startsWith("0x"));
        assertTrue(lines(file).get(0).startsWith("1043x"));
    }

    @Test
    public void jvmMetricsReachTheMetricFile() throws Exception {
        // The test writes nothing here; with metric.flag=true, the JVM figures must appear in the
        // metric file on their own.
        awaitLine(Log4xTestSupport.fileOf(dir, "metric"), "\"heapUsed\":\"", "\"heapMax\":\"", "\"threadCount\":\"");
    }

    @Test
    public void rotatedTraceFilesOfSevenDaysAgoAreDeleted() throws Exception {
        // Three files named seven days back plus 1 to 3 seconds must be deleted within 15 seconds.
        // A fourth, named six days back, must survive. The suffix format is the same one rotated()
        // matches, and the files are empty so rotated() ignores them.
        SimpleDateFormat suffix = new SimpleDateFormat(".yyyyMMddHHmmss");
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, -7);
        List<File> old = new ArrayList<File>();
        for (int second = 1; second <= 3; second++) {
            time.add(Calendar.SECOND, 1);
            old.add(create(new File(traceFile.getPath() + suffix.format(time.getTime()))));
        }
        // Adding one day moves the clock from seven days back to six, giving a rotated file that
        // is still too recent to delete.
        time.add(Calendar.DATE, 1);
        File newer = create(new File(traceFile.getPath() + suffix.format(time.getTime())));

        long end = System.currentTimeMillis() + 15000;
        for (File file : old) {
            while (file.exists()) {
                if (System.currentTimeMillis() > end) {
                    fail(file + " was not deleted");
                }
                Thread.sleep(100);
            }
        }
        assertTrue(newer.exists());
    }

    /**
     * createNewFile returns false if the name already exists, and the assert turns that into a
     * failure, so each planted file is new.
     */
    private static File create(File file) throws IOException {
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }
}
