/*
 * Decides whether a log event of a given level is written, using a per-package level table. The
 * table is parsed from the configured business log level string when the lazily built singleton is
 * created. A lookup tries the exact logger name, then its package, then the longest configured
 * ancestor package, and falls back to OFF. The answer is stored in the same map, so later calls
 * for that name take a single lookup.
 */
package com.ai.aif.log4x.message.level;

import com.ai.aif.log4x.config.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * 说明：日志级别管理类
 * 
 */
public class LevelManager {

	/**
	 * 用于缓存日志级别配置
	 */
    private Map<String, Level> configMap = new ConcurrentHashMap<String, Level>();

	/**
	 * Holder class: the JVM builds the instance only on the first getInstance call, and class
	 * initialization makes that happen once, without explicit locking.
	 */
	private static class Factory {
		private static LevelManager levelManager = new LevelManager();
	}

    //防止其他类调用构造器
	private LevelManager() {
		init(ConfigManager.getInstance().getTraceConfig().getBusLogLevel());
	}

	/**获取日志管理器实例
	 * @return 日志管理器实例
	 */
	public static LevelManager getInstance() {
		return Factory.levelManager;
	}

	/**
	 * 初始化包日志级别
	 * @param config 包日志级别信息（日志级别:包名,日志级别:包名,...）
	 */
	public void init(String config) {
		if (config == null || "".equals(config.trim())) {
			return;
		}
		// Items look like "WARN:com.a" or just "com.b"; with "WARN:com.a,com.b", com.a gets the
		// parsed WARN level and com.b gets the level toLevel returns for null.
		String[] configArr = config.split(",");
		for (String configItem : configArr) {
			String[] configData = configItem.split(":");
			// A bare package gets the default level.
			Level level = Level.toLevel(null);
			String packageValue = null;
			if(configData.length == 1){
				packageValue = configData[0];
			}else if(configData.length == 2){
				level = Level.toLevel(configData[0]);
				packageValue = configData[1];
			}
			configMap.put(packageValue, level);
		}
	}

	/**
	 * 判断指定的类的日志是否需要打印
	 * 1.如果明确指定了日志器的日志级别就用指定的
	 * 2.如果没有就顺着包一层一层的往上找，看有没有配置某一层上面的
	 * 3.如果都没有就不记
	 * 
	 * @param loggerName 日志器名称（包名）
	 * @param level 正准备输出的日志的级别
	 * @return true打印，false不打印
	 */
	public boolean isLogEnabled(String loggerName, Level level) {
		//不怕并发覆盖
		Level configLevel = configMap.get(loggerName);  
		
		
		if(configLevel != null){ //先看看有没有配置这个类
			// An event passes when its numeric level is at least the configured one.
			return  level.toInt() >= configLevel.toInt();
		}
		
		int matchLength = 0;
		int lastDotPosition;
		if((lastDotPosition = loggerName.lastIndexOf(".")) != -1){ //然后看看有没有配置这个包
			String packageName = loggerName.substring(0,lastDotPosition);
			if((configLevel = configMap.get(packageName)) == null){ //也没有就顺着这个位置一层一层的往上退，取匹配最长的配置
				for (Map.Entry<String, Level> config : configMap.entrySet()) {
					// Appending "." stops "com.ab" from counting as a child of "com.a". For logger
					// "com.a.b.C" with keys "com" and "com.a", package "com.a.b" matches both, and
					// "com.a" wins as the longer key (5 > 3).
					if(packageName.startsWith(config.getKey().concat("."))){
						int newMatchLength = config.getKey().length();
						if(newMatchLength > matchLength){
							matchLength = newMatchLength;
							configLevel = config.getValue();
						}
					}
				}
			}
			
		}else{ //都没有,那不用了~
			// A name with no dot has no package to inherit from, so it is off unless configured
			// exactly.
			configLevel = Level.OFF;
		}
		
		configLevel = configLevel != null ? configLevel : Level.OFF; //再不配置,就不打印了咯
		
		// From here on this logger's answer is fixed by the cached entry, even if init later adds
		// a matching package.
		configMap.put(loggerName, configLevel); //缓存查找结果,避免重复遍历配置
		
		return level.toInt() >= configLevel.toInt();
		
	}

}
