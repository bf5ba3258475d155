/*
 * Runs a background service that copies everything logcat reports at verbose level into log.txt
 * through a logcat child process, and rotates that file. onStartCommand does one-time setup per
 * process: it prepares the logs folder, starts logcat and schedules a repeating alarm. If logcat
 * cannot be started, it points log4j at a per-process file instead. When monitorLogSizeAction sees
 * log.txt at 100 MiB or more, it queues LogCollectorRun on a single worker thread. That task
 * clears the log buffer, kills old logcat processes, zips and prunes old files, and restarts
 * logcat. All state is static and shared across these steps.
 */
package com.syterix.mylibprintlog;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syterix.mylibbase.ZipUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;

/**
 * 离线日志收集/管理服务
 */
public class LogService extends Service{

	/**
	 * 获取当前进程名
	 *
	 * @param context 上下文环境
	 * @return 当前进程名
	 */
	public static String getCurProcessName(Context context) {
		// Finds this process's entry among the running app processes by pid. It returns null when
		// none matches, which makes onStartCommand skip all logging setup.
		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	private static void configure(String subDir, String logName){
		LogConfigurator logConfigurator = new LogConfigurator();
		// Writes to <storage root>/<subDir>/logs/<logName>, logs every level, and rolls the file
		// over at 10 MiB (10,485,760 bytes) with setMaxBackupSize(5).
		logConfigurator.setFileName(SavePathHelper.getRootFilePath()
				+ File.separator + subDir + File.separator + "logs" + File.separator + logName);
		logConfigurator.setRootLevel(Level.ALL);
		logConfigurator
				.setFilePattern("%d [ %t:%r ] - %-5p [%c{2}]-[%l] %m%n");
		logConfigurator.setMaxBackupSize(5);
		logConfigurator.setMaxFileSize(1024 * 1024 * 10);
		// Flushes each event at once, so lines reach the file even if the process dies right
		// after.
		logConfigurator.setImmediateFlush(true);
		logConfigurator.setInternalDebugging(true);
		logConfigurator.configure();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	/**
	 * 规则：日志文件大小限制为100M(1024*1024*100),超过此大小则zip,最多保留10个文件<br>
	 * 
	 * <p>
	 * 设置监控机制，每隔5分钟查看log文件，大于100M就压缩
	 * </p>
	 */
	private final static int LOG_FILE_MAX_SIZE = 1024 * 1024 * 100;

	// 10个日志文件
	private final static int LOG_FILE_SAVE_MAX_COUNT = 10;

	private final static String LOG_FILE_NAME = "log.txt";

	/**
	 * Created when the class initializes, so it uses log4j only if Logger.useLog4j was already
	 * true at that point; setting the flag later in onStartCommand does not switch this logger.
	 */
	protected static Logger Log = Logger.getLogger(LogService.class);

	/**
	 * Set in onCreate; the static helpers reach system services through it and so need onCreate to
	 * have run first.
	 */
	private static Context mContext = null;

	/**
	 * Makes the setup in onStartCommand run once per process, however many start commands arrive.
	 */
	private static boolean isStart = false;

	protected static File logFolder;

	/**
	 * True after the last attempt to start logcat succeeded; onStartCommand configures log4j only
	 * when it is false.
	 */
	private static boolean createLogCollectorOK = false;

	/**
	 * Folder holding log.txt and its zips; startLogService assigns it only while external storage
	 * is mounted.
	 */
	private static String LOG_PATH_SDCARD_DIR;

	/**
	 * One worker thread runs rotation tasks in submission order, so alarms that fire during a long
	 * rotation queue up instead of overlapping.
	 */
	private final static ExecutorService runThread = Executors
			.newSingleThreadExecutor(new ThreadFactory(){
				private final ThreadGroup group;
				private final AtomicInteger threadNumber = new AtomicInteger(1);
				{
					SecurityManager s = System.getSecurityManager();
					group = (s != null) ? s.getThreadGroup()
							: Thread.currentThread().getThreadGroup();
				}

				public Thread newThread(Runnable r){
					// Threads are named SingleThread-LogService-1, -2 and so on, and are forced to
					// non-daemon, normal priority.
					Thread t = new Thread(group, r, "SingleThread-LogService-"
							+ threadNumber.getAndIncrement(), 0);
					if(t.isDaemon()){
						t.setDaemon(false);
					}
					if(t.getPriority() != Thread.NORM_PRIORITY){
						t.setPriority(Thread.NORM_PRIORITY);
					}
					return t;
				}
			});

	/**
	 * Prevents a second repeating alarm from being scheduled; only cancelLogSizeMonitorTask clears
	 * it.
	 */
	private static boolean logSizeMoniting = false;

	//log.txt监控时间间隔 5分钟
	private static final int LOG_FILE_MONITOR_INTERVAL = 5 * 60 * 1000;

	/**
	 * 该线程运行在单线程池中，线程池中有且只有一个线程
	 */
	private static final Runnable LogCollectorRun = new Runnable(){
		@Override
		public void run(){
			Log.info("LogCollectorRun:<Enter>");
			try{
				boolean l_canCreateLogCollector = false;

				// Holds the partial wake lock from startLogService so the CPU keeps running during
				// rotation; the finally block releases it if held.
				wakeLock.acquire();

				//1、清空之前的log
				clearLogCache();

				//2、杀死先前进程（包括主动退出的进程）
				//kill all old logcat  process
				killLogcatProc(getProcessInfoList(getAllProcess()));

				//3、删除日志目录中除log.txt和压缩日志以外的文件
				cleanLogFile();

				//4、检测主日志文件是否存在,大小是否合理 (日志文件大小最大100M,超过此大小则zip)
				File l_file = new File(LOG_PATH_SDCARD_DIR, LOG_FILE_NAME);
				if(l_file.exists() && l_file.isFile()){
					// At 104,857,600 bytes or more the file is zipped first, and logcat restarts
					// only if a fresh log.txt could be created afterwards.
					if(l_file.length() >= LOG_FILE_MAX_SIZE){//>= 100M ,执行文件压缩
						if(zipLog(l_file)){
							l_canCreateLogCollector = true;
						}
					} else{
						l_canCreateLogCollector = true;
					}
				} else{
					// A missing log.txt is created here. If that fails, logcat is not restarted
					// and no alarm is deployed.
					if(l_file.createNewFile()){
						l_canCreateLogCollector = true;
					}
				}

				//5、重新创建日志收集器并设置日志监控任务
				if(l_canCreateLogCollector){
					createLogCollector();

					//等待logcat充分启动
					Thread.sleep(1000);

					// Does nothing if the alarm is already scheduled, so a rotation triggered by
					// the alarm keeps the existing schedule.
					deployLogSizeMonitorTask();
				}

			} catch(Exception e){
				ConfigureLog4J.printStackTrace(e, Log);
			} finally{
				if(wakeLock != null && wakeLock.isHeld()){
					wakeLock.release();
				}
			}
			Log.info("LogCollectorRun:<Leave>");
		}
	};

	private static PowerManager.WakeLock wakeLock;

	private static Process process;

	@Override
	public void onCreate(){
		super.onCreate();

		mContext = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(!isStart){
			isStart = true;

			logFolder = new File(SavePathHelper.getRootFilePath()
					+ File.separator + getApplication().getPackageName()
					+ File.separator + "logs" + File.separator);
			if(!logFolder.exists()){
				if(!logFolder.mkdirs()){
					System.out.print("move file failed,dir is not created succ");
				}
			}

			//不同进程独立保存log4j日志
			String curProcessName = getCurProcessName(getApplicationContext());
			System.out.print("curProcessName=" + curProcessName + ";getPackageName=" + getApplication().getPackageName() + "\n");

			if(!TextUtils.isEmpty(curProcessName)){
				// startLogService sets LOG_PATH_SDCARD_DIR to this folder when storage is mounted,
				// then starts logcat and the monitor alarm.
				startLogService(logFolder);

				if(!createLogCollectorOK) {
					Logger.useLog4j = true;
					// log4j is the fallback when logcat could not be started. The process name
					// goes into the file name, e.g. "a.b:c" gives "a_b_c_log.txt".
					configure(getApplication().getPackageName(), curProcessName.replace(".","_").replace(":","_") + "_" + LOG_FILE_NAME);
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private static void startLogService(File l_rootDir){
		Log.info("LogService:<Enter>");
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			//write log file to sdcard
			LOG_PATH_SDCARD_DIR = l_rootDir.getAbsolutePath();

			//Acquire a partial wake lock
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off. It is only created
			// here; LogCollectorRun acquires it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					LogService.class.getName());
		}

		boolean isCanLog = false;
		//确保log文件存在
		File l_file = new File(LOG_PATH_SDCARD_DIR, LOG_FILE_NAME);
		// If something that is not a regular file already exists at this path, createNewFile
		// returns false and logging is not started.
		if(!l_file.exists() || !l_file.isFile()){
			try{
				if(l_file.createNewFile()){
					isCanLog = true;
				}
			} catch(IOException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		} else{
			isCanLog = true;
		}
		if(isCanLog){
			createLogCollector();

			deployLogSizeMonitorTask();
		}

		Log.info("LogService:<Leave>");
	}

	/**
	 * 只保留log.txt和已压缩的日志文件，删除其他文件
	 */
	private static void cleanLogFile(){
		File folder = new File(LOG_PATH_SDCARD_DIR);
		if(folder.isDirectory()){
			File[] files = folder.listFiles();
			for(int i = 0; i < files.length; i++){
				//保留已压缩的yyyy-MM-dd_HHmmss.zip
				if(files[i].getName().endsWith(".zip")
						&& files[i].getName().length() == 21){
					continue;
				}
				if(files[i].getName().equals(LOG_FILE_NAME)){
					continue;
				}
				// Anything that is neither such a zip nor log.txt is deleted; a failed delete is
				// ignored.
				files[i].delete();
			}
		}
	}

	/**
	 * 压缩log.txt日志文件
	 */
	private static boolean zipLog(File l_file){
		Log.info("zipLog:<Enter>");
		boolean isCanLog = false;
		try{
			// The timestamp has one-second resolution, so two rotations in the same second produce
			// the same zip name.
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd_HHmmss");//精确到秒
			String newName = date.format(new Date(System.currentTimeMillis()))
					+ ".zip";
			Log.info(newName);

			//压缩当前 log.txt文件,生成文件名yyyy-MM-dd_HHmmss.zip
			File newFile = new File(LOG_PATH_SDCARD_DIR, newName);
			List<File> zipFiles = new ArrayList<File>();
			zipFiles.add(l_file);
			ZipUtils.zipFiles(zipFiles, newFile, null);
			zipFiles.clear();

			//删除原始log.txt文件,重新新建log.txt后写入日志
			if(newFile.exists() && newFile.isFile()){
				l_file.delete();
			}

			//删除旧版本日志文件,只保留最近10个文件
			File folder = new File(LOG_PATH_SDCARD_DIR);
			if(folder.isDirectory()){
				File[] files = folder.listFiles();
				//该list方法，没按顺序排
				if(files.length > LOG_FILE_SAVE_MAX_COUNT){
					// Sorting by name puts the timestamped zips in time order, oldest first, and
					// puts names starting with a letter, such as log.txt, after them.
					Arrays.sort(files, new Comparator<File>(){
						@Override
						public int compare(File lhs, File rhs){
							return lhs.getName().compareTo(rhs.getName());
						}
					});

					// Deletes the first (length - 10) entries: with 12 files, indexes 0 and 1 are
					// removed and 10 remain.
					for(int i = 0; i < files.length - LOG_FILE_SAVE_MAX_COUNT; i++){
						Log.info("delete Log file! name is " + files[i].getName());
						files[i].delete();
					}
				}
			}
			//重新创建日志文件
			File newCreateFile = new File(LOG_PATH_SDCARD_DIR, LOG_FILE_NAME);
			// The result is true only if this call created the file.
			isCanLog = newCreateFile.createNewFile();
		} catch(IOException e){
			Log.error("zipLog failed");
			ConfigureLog4J.printStackTrace(e, Log);
		}

		Log.info("zipLog:<Leave>");
		return isCanLog;
	}

	private static void clearLogCache(){
		Log.info("clearLogCache:<Enter>");
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		// logcat -c empties the log buffer, so the restarted collector does not copy earlier lines
		// again.
		commandLine.add("-c"); //clear log
		Process proc = null;
		try{
			proc = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));

			// next thing...waitFor
			StreamConsumer errorGobbler = new StreamConsumer(proc
					.getErrorStream());

			StreamConsumer outputGobbler = new StreamConsumer(proc
					.getInputStream());

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			// A non-zero exit status is only logged, and the caller continues either way.
			if(proc.waitFor() != 0){
				Log.error(" clearLogCache proc.waitFor() != 0");
			}
		} catch(Exception e){
			Log.error("clearLogCache failed");
			ConfigureLog4J.printStackTrace(e, Log);
		} finally{
			try{
				proc.destroy();
			} catch(Exception e){
				Log.error("clearLogCache failed");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		Log.info("clearLogCache:<Leave>");
	}

	/**
	 * 杀死指定的logcat 进程
	 *
	 * @param processInfoList 进程信息列表
	 */
	private static void killLogcatProc(List<ProcessInfo> processInfoList){
		Log.info("killLogcatProc:<Enter>");
		//kill app own process
		if(process != null){
			// The logcat started by createLogCollector is destroyed first and the field is
			// cleared, so onDestroy will not destroy it again.
			process.destroy();
			process = null;
		}

		String appUser = getAppUser(mContext.getPackageName(),
				processInfoList);
		Log.info("app user is:" + appUser);

		Log.info("========================");
		for(ProcessInfo processInfo : processInfoList){
			Log.info(processInfo.toString());
		}
		Log.info("========================");

		//kill another process
		for(ProcessInfo processInfo : processInfoList){
			// Kills every process named logcat (case-insensitive) that runs as the same user as
			// this package's process. If that user was not found, appUser is null and nothing
			// matches.
			if(processInfo.name.toLowerCase(Locale.getDefault())
					.equals("logcat") && processInfo.user.equals(appUser)){
				android.os.Process.killProcess(Integer
						.parseInt(processInfo.pid));
				Log.info(
						"kill another logcat process success,the process info is:"
								+ processInfo);
			}
		}
		Log.info("killLogcatProc:<Leave>");
	}

	/**
	 * 获取APP进程所属的用户
	 *
	 * @param pkg      包名
	 * @param procList 进程信息列表
	 * @return APP进程的用户
	 */
	private static String getAppUser(String pkg, List<ProcessInfo> procList){
		for(ProcessInfo data : procList){
			// Returns the user of the first process whose name equals the package name exactly, so
			// a name like "pkg:remote" does not match.
			if(data.name.equals(pkg)){
				return data.user;
			}
		}
		return null;
	}

	private static List<ProcessInfo> getProcessInfoList(List<String> procList){
		List<ProcessInfo> resultList = new ArrayList<ProcessInfo>();
		// Index 0 is skipped because it is the ps header line.
		for(int i = 1; i < procList.size(); i++){
			// Columns are separated by runs of spaces, so the empty pieces the split produces are
			// dropped before counting.
			String[] parts = procList.get(i).split(" ");
			List<String> fields = new ArrayList<String>();
			for(String str : parts){
				if(!TextUtils.isEmpty(str)){
					fields.add(str);
				}
			}
			// Only lines with exactly nine columns are kept, taking user, pid and ppid from the
			// first three and the name from the last; other formats yield an empty list.
			if(fields.size() == 9){
				ProcessInfo info = new ProcessInfo();
				info.user = fields.get(0);
				info.pid = fields.get(1);
				info.ppid = fields.get(2);
				info.name = fields.get(8);
				resultList.add(info);
			}
		}
		return resultList;
	}

	/**
	 * 获取所有当前运行进程
	 *
	 * @return ps命令输出的各行
	 */
	private static List<String> getAllProcess(){
		Process proc = null;
		List<String> result = new ArrayList<String>();
		try{
			proc = Runtime.getRuntime().exec("ps");

			// next thing...waitFor
			StreamConsumer errorGobbler = new StreamConsumer(proc
					.getErrorStream());

			StreamConsumer outputGobbler = new StreamConsumer(proc
					.getInputStream(), result);

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			if(proc.waitFor() != 0){
				Log.error("getAllProcess proc.waitFor() != 0");
			}
			// Joining the output reader after the exit ensures every ps line is in result before
			// it is returned; after an exception the list may be partial.
			outputGobbler.join();
		} catch(Exception e){
			Log.error("getAllProcess failed");
			ConfigureLog4J.printStackTrace(e, Log);
		} finally{
			try{
				proc.destroy();
			} catch(Exception e){
				Log.error("getAllProcess failed");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		return result;
	}

	/**
	 * 以线程方式消费进程的输出流或错误流
	 */
	private static class StreamConsumer extends Thread{

		InputStream is;

		List<String> output;

		StreamConsumer(InputStream is){
			this.is = is;
		}

		StreamConsumer(InputStream is, List<String> list){
			this.is = is;
			output = list;
		}

		public void run(){
			try{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				// Reads until end of stream. Lines are kept only when a list was supplied;
				// otherwise they are read just to keep the pipe empty.
				while((line = br.readLine()) != null){
					if(output != null){
						output.add(line);
					}
				}
			} catch(IOException ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 创建日志收集分析器
	 */
	private static void createLogCollector(){
		Log.info("createLogCollector:<Enter>");
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-f");
		commandLine.add(LOG_PATH_SDCARD_DIR + File.separator + LOG_FILE_NAME);
		commandLine.add("-v");
		commandLine.add("time");//输出内容格式控制，带时间
		// Runs logcat -f <folder>/log.txt -v time *:V, which writes every tag at verbose level and
		// above, with timestamps, into log.txt.
		commandLine.add("*:V");

		try{
			// The process is kept in the static field so killLogcatProc and onDestroy can destroy
			// it later; exec returns without waiting for logcat.
			process = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));

			Log.info("start collecting the log");
			createLogCollectorOK = true;
		} catch(Exception e){
			createLogCollectorOK = false;
			Log.error("createLogCollector failed");
			ConfigureLog4J.printStackTrace(e, Log);
		}
		Log.info("createLogCollector:<Leave>");
	}

	/**
	 * 部署log.txt日志文件大小的定时监控任务
	 *
	 */
	private static void deployLogSizeMonitorTask(){
		if(logSizeMoniting){
			return;
		}
		logSizeMoniting = true;
		Intent intent = new Intent(LogTaskReceiver.MONITOR_LOG_SIZE_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				mContext.getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Fires first 1 second from now, then every 300,000 ms (5 minutes), waking the device; the
		// broadcast carries LogTaskReceiver.MONITOR_LOG_SIZE_ACTION.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 1000 + System
						.currentTimeMillis(),
				LOG_FILE_MONITOR_INTERVAL, pendingIntent);

		Log.info("deployLogSizeMonitorTask() succ !");
	}

	private static void cancelLogSizeMonitorTask(){
		logSizeMoniting = false;
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(LogTaskReceiver.MONITOR_LOG_SIZE_ACTION);
		// Built with the same action and request code 0 as in deployLogSizeMonitorTask, so it
		// matches the scheduled alarm and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext
				.getApplicationContext(), 0, intent, 0);
		alarmManager.cancel(pendingIntent);

		Log.info("canelLogSizeMonitorTask() succ");
	}

	protected static void monitorLogSizeAction(){
		//定时器任务中监控日志文件状态
		File l_file = new File(LOG_PATH_SDCARD_DIR, LOG_FILE_NAME);
		if(l_file.exists() && l_file.isFile()){
			Log.info("receiver MONITOR_LOG_SIZE_ACTION file.length()="
					+ l_file.length());
			//超过一定大小，执行压缩
			if(l_file.length() >= LOG_FILE_MAX_SIZE){
				//在单线程池中运行
				runThread.execute(LogCollectorRun);
			}
		}
	}

	@Override
	public void onDestroy(){
		//杀死logcat 进程
		if(process != null){
			process.destroy();
			process = null;
		}

		//删除定时器相关对象
		cancelLogSizeMonitorTask();
	}

	/**
	 * Holds one parsed ps line. Every field keeps the raw text of its column, and pid is parsed to
	 * an int only when killing.
	 */
	private static class ProcessInfo{

		public String user;

		public String name;

		public String pid;

		public String ppid;

		@Override
		public String toString(){
			return "user=" + this.user + " pid=" + this.pid + " ppid="
					+ this.ppid + " name=" + this.name;
		}
	}
}
