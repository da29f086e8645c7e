package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 删除滚动日志文件
 *
 */
public class DelLogFileTask extends Thread {

    /**
     * 关闭标记
     */
    private volatile boolean shutDownFlag = false;

    public DelLogFileTask() {
        // Nothing stops it, so as a daemon it does not keep the application's JVM from exiting.
        setDaemon(true);
    }

    /**
     * 循环删除7天前的滚动日志文件
     */
    @Override
    public void run() {

        // The leading dot makes the date a file suffix, as FileProducer names a rotated file. At
        // second precision, each pass targets only the file stamped with the second seven days back.
        SimpleDateFormat dateFormat = new SimpleDateFormat(".yyyyMMddHHmmss");
        // The appender is read once, so changing it later does not affect a running task.
        boolean isWriteFile = StringUtils.equals(ConfigManager.getInstance().getTraceConfig().getAppender(), TraceConstants.APPENDER_FILE);

        while (!shutDownFlag) {

            // 如果不是按照文件格式写，就不需要
            if (!isWriteFile) {
                // This only sets the flag. The rest of this pass still runs, and the loop ends at
                // the next check.
                shutDown();
            }

            // 获取7天前的时间
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            Date date = cal.getTime();

            String delFileName = dateFormat.format(date);

            // Example path: <log dir><server name>/trace/data/trace.yyyyMMddHHmmss
            delFileName = ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + TraceUtils.getCurrServerName()
                + "/trace/data/trace" + delFileName;

            if (delFileName != null) {
                File delFile = new File(delFileName);

                if (delFile.exists()) {
                    delFile.delete();
                }
            }

            // Twice a second, so that no second's file is missed.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // shutDown() interrupts the wait; the loop then ends.
            }

        }

    }

    public final void shutDown() {
        shutDownFlag = true;
        // The flag is volatile so run() sees the change. The interrupt wakes the thread from its
        // wait between passes.
        interrupt();
    }

}
