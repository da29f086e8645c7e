package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 文件生产者对象
 * 
 */
public class FileProducer implements IProducer {
	// 文件名
	private String fileName = null;
	private File file;
	private File newFile;
	// 文件输出流
	private FileOutputStream fout;
	private GZIPOutputStream gzip;
	private SimpleDateFormat fileTimeFormat = new SimpleDateFormat(".yyyyMMddHHmmss");

	/**
	 * Size limit in MB. For example, 10 means rotation once the file reaches 10485760 bytes.
	 */
	private int fileMaxSize = ConfigManager.getInstance().getTraceConfig()
			.getMaxFileSize();
	
	private RandomAccessFile memoryMappedFile; // 普通文件内存映射
	private MappedByteBuffer mbb; // 内存映射缓存区指针
	
	public FileProducer(String fileName) {
		this.fileName = fileName;
		initialize();
	}

	/**
	 * Creates missing parent directories so the output stream can open the file later.
	 */
	public void initialize() {
		// Absolute, so that a bare file name has the working folder as its parent.
		file = new File(fileName).getAbsoluteFile();
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}

	private String getFileTime() {
		return fileTimeFormat.format(new Date());
	}

	private synchronized void writeGzipFile(String data) {
		try {
			// Streams are opened lazily, with append=false, so a new file is started after each
			// rotation.
			if (fout == null) {
				fout = new FileOutputStream(fileName, false);
			}
			if (gzip == null) {
				// Sync flush, so that each flush() below reaches the file.
				gzip = new GZIPOutputStream(fout, true);
			}
			gzip.write(data.concat("\r\n").getBytes());
			gzip.flush();

			// 文件达到配置的大小值(MB)后加时间后缀归档
			if (file.length() / (1024 * 1024 * fileMaxSize) >= 1) {
				// finish() writes the gzip trailer before closing, so the archived file is a
				// complete gzip stream.
				gzip.finish();
				fout.close();
				// The archive name is the full path plus a ".yyyyMMddHHmmss" suffix, with second
				// precision.
				newFile = new File(file.getAbsolutePath() + getFileTime());
				file.renameTo(newFile);
				// Nulling both streams makes the next write open a new file at the original name.
				gzip = null;
				fout = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void produce(Message message) {
		message.setMsgTime(System.currentTimeMillis());
		writeGzipFile(message.toString());
	}

	@Override
	public void produce(List<Message> list) {
		String data = "[";
		// Every message in the batch gets the same timestamp and is written as one "[a,b,...]"
		// line.
		long msgTime = System.currentTimeMillis();
		for (Message message : list) {
			message.setMsgTime(msgTime);
			data = data.concat(message.toString().concat(","));
		}
		data = data.substring(0, data.length() - 1).concat("]");
		writeGzipFile(data);
	}

	public void writeFile(String data) {

		try {
			byte[] bytes = data.concat("\r\n").getBytes();
			// The mapping makes the file full size at once, so the file is full when the mapped
			// buffer has no room left for this line.
			if (memoryMappedFile != null && mbb.remaining() < bytes.length) { // 文件达到配置的大小值
				newFile = new File(file.getAbsolutePath() + getFileTime());
				memoryMappedFile.close();
				file.renameTo(newFile);
				// The next lines map a new file at the original name.
				memoryMappedFile = null;
			}
			if(memoryMappedFile == null){
				memoryMappedFile = new RandomAccessFile(file, "rw");
				// 创建缓存区
				mbb = memoryMappedFile.getChannel().map(
						FileChannel.MapMode.READ_WRITE, 0, 1024 * 1024 * fileMaxSize);
				
			}
			// 向缓存区写数据
			mbb.put(bytes);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
