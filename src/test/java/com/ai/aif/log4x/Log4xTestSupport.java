package com.ai.aif.log4x;

import com.ai.aif.log4x.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.fail;

/**
 * Settings are read once per JVM, and each test class runs in a JVM of its own: configure() gives
 * that JVM the log4x.properties a caller would put on its classpath.
 */
public final class Log4xTestSupport {

    private Log4xTestSupport() {
    }

    /**
     * Writes log4x.properties with these "key=value" settings into a new folder under target/,
     * shows it on the context class path, where ConfigManager looks, and loads it. The file
     * appender writes into that folder, the msgFrame stand-in into its msgframe/ folder.
     */
    public static File configure(String... settings) throws IOException {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        try {
            File dir = show(settings);
            ConfigManager.getInstance();
            return dir;
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    /**
     * As configure, but only shows the file on the context class path, where a caller puts it:
     * log4x reads it when the caller first uses a part of log4x that needs its settings.
     */
    public static File show(String... settings) throws IOException {
        new File("target").mkdirs();
        File dir = Files.createTempDirectory(new File("target").toPath(), "log4x-").toFile().getAbsoluteFile();
        List<String> lines = new ArrayList<String>(Arrays.asList(settings));
        lines.add(0, "appender.log.file.dir=" + dir.getPath().replace('\\', '/') + "/");
        Files.write(new File(dir, "log4x.properties").toPath(), lines, StandardCharsets.UTF_8);
        System.setProperty("msgframe.stub.dir", new File(dir, "msgframe").getPath());
        Thread thread = Thread.currentThread();
        thread.setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, thread.getContextClassLoader()));
        return dir;
    }

    /**
     * The file appender's output for "trace", "log" or "metric" (server name "default").
     */
    public static File fileOf(File dir, String kind) {
        return new File(dir, "default/" + kind + "/data/" + kind);
    }

    /**
     * The lines of a text file, or of a gzip file that is still being written.
     */
    public static List<String> lines(File file) throws IOException {
        if (!file.exists()) {
            return new ArrayList<String>();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length > 1 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (EOFException unfinished) {
                // the stream has no trailer until the file is rotated
            }
            bytes = out.toByteArray();
        }
        return new ArrayList<String>(Arrays.asList(new String(bytes, StandardCharsets.UTF_8).split("\r?\n")));
    }

    /**
     * Waits up to 20 seconds for a line that holds all the texts, and returns it.
     */
    public static String awaitLine(File file, String... texts) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            for (String line : lines(file)) {
                if (containsAll(line, texts)) {
                    return line;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        fail("no line in " + file + " holds " + Arrays.toString(texts) + ": " + lines(file));
        return null;
    }

    public static boolean hasLine(File file, String... texts) throws IOException {
        for (String line : lines(file)) {
            if (containsAll(line, texts)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAll(String line, String... texts) {
        for (String text : texts) {
            if (!line.contains(text)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The JSON text "name":"value" as the records hold it.
     */
    public static String field(String name, String value) {
        return "\"" + name + "\":\"" + value + "\"";
    }
}
