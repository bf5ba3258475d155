/*
 * Wraps either android.util.Log or a log4j logger and writes info, debug and error messages in
 * pieces of at most 2048 characters. getLogger picks the backend once, from the value of useLog4j
 * at that moment, so changing the flag later affects only loggers created afterwards.
 */
package com.syterix.mylibprintlog;

import android.util.Log;

/**
 * 日志打印类，使用android Log或log4j输出，长消息按2048个字符分段打印
 */
public class Logger{

	public static boolean useLog4j = false;
	private org.apache.log4j.Logger log4jLogger;
	private Class<?> clazz;

	public static Logger getLogger(Class<?> clazz){
		Logger log = new Logger();
		if(useLog4j){
			log.log4jLogger = org.apache.log4j.Logger.getLogger(clazz);
		} else{
			log.clazz = clazz;
		}
		return log;
	}

	public void info(String msg){
		if(msg == null){
			// A null message is logged as the text NULL instead of failing on length().
			msg = "NULL";
		}

		long timeNao = System.nanoTime();

		int start = 0;
		if(log4jLogger == null){
			while(start < msg.length()){
				// Splits the message into 2048-character slices: 5000 characters go out as 0-2048,
				// 2048-4096 and 4096-5000. All slices carry one nanoTime value so they can be
				// matched up, and an empty message logs nothing.
				int last = start + 2048;

				int end = (last > msg.length()) ? msg.length() : last;

				Log.i(clazz.getName() + "[" + timeNao + "]", msg.substring(start, end));

				start = last;
			}
		} else{
			while(start < msg.length()){
				int last = start + 2048;
				int end = (last > msg.length()) ? msg.length() : last;

				log4jLogger.info("[" + timeNao + "]:" + msg.substring(start, end));
				start = last;
			}
		}
	}

	public void debug(String msg){
		if(msg == null){
			msg = "NULL";
		}

		long timeNao = System.nanoTime();

		int start = 0;
		if(log4jLogger == null){
			while(start < msg.length()){
				int last = start + 2048;

				int end = (last > msg.length()) ? msg.length() : last;

				Log.d(clazz.getName() + "[" + timeNao + "]", msg.substring(start, end));

				start = last;
			}
		} else{
			while(start < msg.length()){
				int last = start + 2048;
				int end = (last > msg.length()) ? msg.length() : last;

				log4jLogger.debug("[" + timeNao + "]:" + msg.substring(start, end));
				start = last;
			}
		}
	}

	public void error(String msg){
		if(msg == null){
			msg = "NULL";
		}

		long timeNao = System.nanoTime();

		int start = 0;
		if(log4jLogger == null){
			while(start < msg.length()){
				int last = start + 2048;

				int end = (last > msg.length()) ? msg.length() : last;

				Log.e(clazz.getName() + "[" + timeNao + "]", msg.substring(start, end));

				start = last;
			}
		} else{
			while(start < msg.length()){
				int last = start + 2048;
				int end = (last > msg.length()) ? msg.length() : last;

				log4jLogger.error("[" + timeNao + "]:" + msg.substring(start, end));
				start = last;
			}
		}
	}
}
