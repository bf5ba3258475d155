/*
 * Finds the package name of the app most likely in the foreground. On API 21 and higher, except on
 * two specific product and device pairs, it needs usage access. With access, the most recently
 * used package from the last day of usage stats is returned; without it, the usage access settings
 * screen is opened and an empty string is returned. In other cases, the top activity of the first
 * running task is used.
 */
package com.syterix.mylibbase;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SystemManagerUtils {
    private static Logger Log = Logger.getLogger(SystemManagerUtils.class);

    /**
     * These product and device pairs take the running-tasks path even on API 21 and higher, and
     * both values must match for a pair to apply.
     */
    private static final String HI3798CV200 = "Hi3798CV200";
    private static final String BCM_PRODUCT = "bcm_97439B0SFF_7251S";
    private static final String BCM_DEVICE = "bcm_platform";

    /**
     * Returns an empty string when the context is null, usage access is missing, or no usage data
     * or task is found, and logs the result in every case.
     */
    public static String getAppPackageName(Context mContext) {
        String packageName = "";
        if (null != mContext) {
            if (Build.VERSION.SDK_INT >= 21 && !(Build.PRODUCT.equals(HI3798CV200) && Build.DEVICE.equals(HI3798CV200)) && !(Build.PRODUCT.equals(BCM_PRODUCT) && Build.DEVICE.equals(BCM_DEVICE))) {//Android5.0
                if (havaGetUsageStatsPermission(mContext)) {
                    class RecentUseComparator implements Comparator<UsageStats> {

                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public int compare(UsageStats lhs, UsageStats rhs) {
                            // The arguments are swapped to sort newest first: lastTimeUsed 1000
                            // against 2000 gives Long.compare(2000, 1000) = 1, so the 2000 entry
                            // sorts ahead and index 0 is the most recent.
                            return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
                        }
                    }

                    RecentUseComparator mRecentComp = new RecentUseComparator();

                    UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext
                            .getSystemService(Context.USAGE_STATS_SERVICE);
                    if (null != mUsageStatsManager) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        long ts = calendar.getTimeInMillis();
                        // The query window runs from one calendar day back up to now, and
                        // INTERVAL_BEST lets the service choose the bucket size.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        List<UsageStats> mUsageStatsList = mUsageStatsManager
                                .queryUsageStats(UsageStatsManager.INTERVAL_BEST, calendar.getTimeInMillis(), ts);
                        if (null != mUsageStatsList && mUsageStatsList.size() > 0) {
                            Collections.sort(mUsageStatsList, mRecentComp);
                            packageName = mUsageStatsList.get(0).getPackageName();
                            mUsageStatsList.clear();
                        }
                    }
                } else {
                    Log.info("getAppPackageName 权限不够\n请打开手机设置，点击安全-高级，在有权查看使用情况的应用中，为这个App打上勾");
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    // NEW_TASK is needed because the context may not be an activity; if the start
                    // fails, it is only logged and the empty name is still returned.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            } else {//Android5.0以下
                ActivityManager mActivityManager = (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (null != mActivityManager) {
                    // Asks for at most one task, the one on top.
                    List<ActivityManager.RunningTaskInfo> mRunningTaskInfoList = mActivityManager.getRunningTasks(1);
                    if (null != mRunningTaskInfoList && mRunningTaskInfoList.size() > 0) {
                        packageName = mRunningTaskInfoList.get(0).topActivity.getPackageName();
                    }
                }
            }
        }
        Log.info("getAppPackageName Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + "; PackageName=" + packageName);
        return packageName;
    }

    /**
     * Called only from the API 21 branch, where OPSTR_GET_USAGE_STATS exists. Only MODE_ALLOWED
     * counts as granted, so MODE_DEFAULT gives false. A null context or service also gives false,
     * while a NameNotFoundException for the app's own package returns true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean havaGetUsageStatsPermission(Context mContext) {
        if (null != mContext) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                if (null != appOpsManager) {
                    int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                    return (mode == AppOpsManager.MODE_ALLOWED);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
        return false;
    }
}
