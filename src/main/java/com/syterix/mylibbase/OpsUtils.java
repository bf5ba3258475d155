/*
 * Holds helpers for runtime permissions and one check of system build properties. isMIUI reads the
 * system build.prop file and looks for three keys. The varargs checkOp asks the app-ops service,
 * through reflection, which of the given operation codes are not allowed for this app. It then
 * either requests the matching runtime permissions or shows a dialog that leads to the app's
 * settings page. That call also overwrites the shared OP_CAMERA and OP_RECORD_AUDIO fields with
 * the values read from the service, and the String[] checkOp requests any permissions not yet
 * granted.
 */
package com.syterix.mylibbase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

public class OpsUtils {
    public static Logger Log = Logger.getLogger(OpsUtils.class);


    /**
     * If any one of these three property keys is present in build.prop, isMIUI returns true.
     */
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";

    //AppOps操作代码
    public static int OP_CAMERA = 26;
    /**
     * These are defaults until the first checkOp(Activity, int...) call on API 19 or higher
     * replaces both with the service's own OP_CAMERA and OP_RECORD_AUDIO field values. A caller
     * that passes these fields as arguments passes the values from before that call.
     */
    public static int OP_RECORD_AUDIO = 27;

    public static boolean isMIUI() {
        Properties prop = new Properties();
        boolean isMIUI = false;
        try {
            // Any read failure, such as a missing or unreadable file, goes to the catch block, and
            // the method returns false.
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            // getProperty with a null default returns null only for absent keys, so a key that is
            // present with any value, even an empty one, counts.
            isMIUI = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null ||
                    prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return isMIUI;
    }

    /**
     * Does nothing below API 19. Each code whose checkOp result is nonzero (not allowed) is
     * collected. For example, with codes {26, 27} and only the camera denied, the list holds 26,
     * permissions is {CAMERA}, and the message names only the camera.
     */
    public static void checkOp(final Activity mActivity, int... op_codes) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                //反射获取checkOp方法，该方法可以用来判断某一权限是否开启
                Object mAppObj = mActivity.getSystemService(Context.APP_OPS_SERVICE);
                final Class<?> cls_AppOps = mAppObj.getClass();
                // getDeclaredMethod searches only the service object's runtime class, not its
                // superclasses. If this method or either field is not found, the exception is
                // logged by the catch at the bottom and nothing is shown.
                final Method m_checkOp = cls_AppOps.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                final Field OP_CAMERA_F = cls_AppOps.getDeclaredField("OP_CAMERA");
                final Field OP_RECORD_AUDIO_F = cls_AppOps.getDeclaredField("OP_RECORD_AUDIO");
                OP_CAMERA = OP_CAMERA_F.getInt(mAppObj);
                OP_RECORD_AUDIO = OP_RECORD_AUDIO_F.getInt(mAppObj);
                ArrayList<Integer> op_check_arr = new ArrayList<>();
                for (int i = 0; i < op_codes.length; i++) {
                    // The check uses Binder.getCallingUid() and this app's package name, and the
                    // boxed result is unboxed to an int.
                    int op_check_result = (Integer) m_checkOp.invoke(mAppObj, op_codes[i], Binder.getCallingUid(), mActivity.getPackageName());
                    if (op_check_result != 0) {
                        op_check_arr.add(op_codes[i]);
                    }
                }
                if (op_check_arr.size() > 0) {
                    final String[] permissions = new String[op_check_arr.size()];
                    String message = "";
                    for (int i = 0; i < op_check_arr.size(); i++) {
                        // The comparison uses the codes just read from the service, so the mapping
                        // follows the device's values rather than the defaults 26 and 27.
                        if (op_check_arr.get(i) == OP_CAMERA) {
                            permissions[i] = Manifest.permission.CAMERA;
                            message += "相机 ";
                        } else if (op_check_arr.get(i) == OP_RECORD_AUDIO) {
                            permissions[i] = Manifest.permission.RECORD_AUDIO;
                            message += "录音 ";
                        }
                    }
                    // From API 23, the missing permissions are requested directly with request
                    // code 0, and the outcome arrives in the activity's
                    // onRequestPermissionsResult. Below that, runtime requests do not exist, so a
                    // dialog offers to open the app details screen instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MyToast.show("应用程序需要" + message + "权限，请允许。", Toast.LENGTH_LONG);
                        ActivityCompat.requestPermissions(mActivity, permissions, 0);
                    } else {
                        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("应用程序需要" + message + "权限，请到设置打开。").
                                setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //直接跳转到应用信息界面
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package URI built from this app's own name selects
                                        // its own details page.
                                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                                        intent.setData(uri);
                                        mActivity.startActivity(intent);
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * Only when both the target SDK and the device are at least 23. All missing permissions are
     * requested together in one call with request code 0. An empty array does nothing.
     */
    public static void checkOp(final Activity mActivity, final String[] permissions) {
        //targetSDKVersion >= 23,并且当前系统是Android6.0才使用新的权限模式
        if (mActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                // Each entry that is not PERMISSION_GRANTED is kept in input order, and duplicates
                // stay duplicated.
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.size() > 0) {
                ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), 0);
            }

        }
    }
}
