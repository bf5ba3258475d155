package com.syterix.mylibprintlog;

import android.content.Context;
import android.text.TextUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;

/**
 * 配置log4j文件日志，并提供异常堆栈的日志输出
 */
public class ConfigureLog4J{

	private final static String LOG_FILE_NAME = "log.txt";

	/**
	 * Set once log4j writes to <root>/<package>/logs/. Null until then, or when the folder cannot
	 * be created.
	 */
	private static File logFolder = null;

	/**
	 * The first construction in a process configures log4j; later ones do nothing. Loggers
	 * obtained before this keep using android.util.Log (see Logger.getLogger).
	 */
	public ConfigureLog4J(Context context){
		synchronized(ConfigureLog4J.class){
			if(logFolder != null){
				return;
			}
			String packageName = context.getPackageName();
			File folder = new File(SavePathHelper.getRootFilePath()
					+ File.separator + packageName + File.separator + "logs" + File.separator);
			if(!folder.exists() && !folder.mkdirs()){
				System.out.print("ConfigureLog4J: log folder is not created: " + folder.getAbsolutePath() + "\n");
				return;
			}
			// Each process writes its own file: "com.app:remote" gives "com_app_remote_log.txt".
			String processName = LogService.getCurProcessName(context);
			if(TextUtils.isEmpty(processName)){
				processName = packageName;
			}
			LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(new File(folder, processName.replace(".", "_").replace(":", "_") + "_" + LOG_FILE_NAME).getAbsolutePath());
			logConfigurator.setRootLevel(Level.ALL);
			logConfigurator.setFilePattern("%d [ %t:%r ] - %-5p [%c{2}]-[%l] %m%n");
			// Rolls over at 10 MB and keeps up to 5 backups.
			logConfigurator.setMaxBackupSize(5);
			logConfigurator.setMaxFileSize(1024 * 1024 * 10);
			logConfigurator.setImmediateFlush(true);
			try{
				logConfigurator.configure();
			} catch(RuntimeException e){
				// The file appender could not open its file; logging stays on android.util.Log.
				e.printStackTrace();
				return;
			}
			logFolder = folder;
			Logger.useLog4j = true;
		}
	}

	/**
	 * @return 日志文件夹，没有配置文件日志时为null
	 */
	public static File getLogFolder(){
		return logFolder;
	}

	/**
	 * Writes the throwable with its whole stack trace (causes included) as one error entry. Glide's
	 * listeners (ImageCache) hand on a null one when a load fails without an exception: nothing to write.
	 */
	public static void printStackTrace(Throwable e, Logger log){
		if (e == null) {
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		log.error(sw.toString());
	}
}
