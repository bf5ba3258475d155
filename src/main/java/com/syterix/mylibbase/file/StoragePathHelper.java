/*
 * Works out where files live on the device. hasSDCard reports whether external storage is mounted,
 * and getRootFilePath uses that to choose between the external storage directory and a folder
 * under the data directory. getAllExternalSdcardPath runs the shell "mount" command and keeps the
 * mount points of FAT, FUSE or NTFS volumes. getFullPath combines both: it tries each such mount
 * point, then the root path, and returns the first place where the relative path exists. All
 * members are static and share no state, and each step prints trace lines to stdout.
 */
package com.syterix.mylibbase.file;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class StoragePathHelper {
	public static boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts as present, so storage that is mounted read-only also gives
		// false.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

	public static String getRootFilePath() {
		if (hasSDCard()) {
			System.out.println("com.syterix.mylibbase.file.StoragePathHelper getRootFilePath 1=" + Environment.getExternalStorageDirectory().getAbsolutePath());
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			System.out.println("com.syterix.mylibbase.file.StoragePathHelper getRootFilePath 2=" + Environment.getDataDirectory().getAbsolutePath() + File.separator + "data");
			// This is the fallback when external storage is not mounted; a data directory of /data
			// gives "/data/data".
			return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data";
		}
	}

	/**
	 * Parses the output of "mount" to find mount points of external SD cards / USB disks.
	 */
	public static String[] getAllExternalSdcardPath() {  

		ArrayList<String> pathList = new ArrayList<String>();  

		try {  
			Runtime runtime = Runtime.getRuntime();        
			java.lang.Process proc = runtime.exec("mount");  
			InputStream is = proc.getInputStream();  
			InputStreamReader isr = new InputStreamReader(is);  
			String line;  
			BufferedReader br = new BufferedReader(isr);  
			while ((line = br.readLine()) != null) {
				System.out.println("getAllExternalSdcardPath line="+line);
				// A line containing any of these words is skipped before the filesystem check, so
				// a FAT or FUSE mount is dropped if its device, path or options mention, say,
				// "data" or "media".
				if (line.contains("proc") || line.contains("tmpfs") || line.contains("media") || line.contains("asec") || line.contains("secure")
						|| line.contains("system") || line.contains("cache") || line.contains("sys") || line.contains("data") || line.contains("shell") || line.contains("root") || line.contains("acct")
						|| line.contains("misc") || line.contains("obb")) {  
					continue;  
				}  
				if (line.contains("fat") || line.contains("fuse") || line.contains("ntfs")) {  
					// Column 1 of a space-split line is the mount point: "/dev/block/vold/179:1
					// /mnt/extsd vfat rw 0 0" gives "/mnt/extsd".
					String columns[] = line.split(" ");  
					System.out.println("getAllExternalSdcardPath items[]="+columns);
					if (columns != null && columns.length > 1) {  
						String path = (columns[1]).toLowerCase(Locale.getDefault());
						System.out.println("getAllExternalSdcardPath path="+path);
						if (pathList.contains(path)) {  
							continue;  
						}  
						String cmpPath = path;  
						// The test runs on the lowercased copy, but the column is stored as
						// written, in its original case.
						if (cmpPath.contains("sd") || cmpPath.contains("udisk")) {  
							pathList.add(columns[1]);  
						}  
					}  
				}  
			}  
		} catch (Exception e) {  
			// A failure to run or read the command is only printed, and the paths gathered before
			// it are still returned.
			e.printStackTrace();  
		}
		int m = pathList.size();
		// The array is never null; it is empty when no line matched.
		String[] strpaths = new String[m];     
		pathList.toArray(strpaths);
		pathList.clear();
		System.out.println("getAllExternalSdcardPath return ::"+m);
		for (int i = 0; i < m; ++i) {
			String s = strpaths[i];
			System.out.println("getAllExternalSdcardPath return ::"+s);
		}
		return strpaths;  
	}  		

	/**
	 * Returns the full path of an existing relative path, looked up first on the
	 * external SD cards and then under the root file path; null if not found.
	 * 
	 * @param dirName
	 * @return
	 */
	public static String getFullPath(final String dirName) {
		String ret = null;
		if(!TextUtils.isEmpty(dirName))
		{
			String relativedirName = dirName;
			// Exactly one leading separator is removed, so "/foo" and "foo" resolve alike; "/"
			// alone becomes empty and yields null.
			if(relativedirName.startsWith(File.separator))
			{
				relativedirName = relativedirName.substring(1);
			}
			if(!TextUtils.isEmpty(relativedirName))
			{
				// Each call runs the mount command again.
				String[] sdcardpaths = getAllExternalSdcardPath();
				if(null != sdcardpaths && sdcardpaths.length>0)
				{
					for(String sdcardpath : sdcardpaths)
					{
						if(!TextUtils.isEmpty(sdcardpath))
						{
							File jpushdir = new File(sdcardpath
									+ File.separator + relativedirName);
							// The first mount point where the path exists wins, in the order of
							// the mount output.
							if(jpushdir.exists())
							{
								ret = sdcardpath
										+ File.separator + relativedirName;
								break;
							}
						}
					}
				}

				// The root path is consulted only when no external mount point matched.
				if(TextUtils.isEmpty(ret))
				{
					File datadir = new File(getRootFilePath()
							+ File.separator + relativedirName);
					if(datadir.exists())
					{
						ret = getRootFilePath()
								+ File.separator + relativedirName;
					}
				}
			}
		}
		System.out.println(">>>>ret="+ret);
		return ret;
	}
}
