/*
 * Holds process-wide defaults for the remote folder path templates (each starting with a
 * ${userRoot} token that is not expanded here) and for the auto-upload interval. The public
 * setters overwrite them. getSettingValue reloads every value from the "default_data" settings
 * store under the matching SP_ key, passing each current value as the fallback argument. Until
 * that call, or after it for any key the store lacks, the hard-coded value or an earlier setter
 * value stays in effect.
 */
package com.syterix.aqua;

import android.content.Context;

import com.syterix.mylibbase.MySysData;

public class AquaDefaultValue {

    /**
     * Each SP_ constant is the storage key for the field declared right after it.
     */
    public static final String SP_GroupRootFolderPath = "com.syterix.aqua.AquaDefaultValue.GroupRootFolderPath";
    public static String GroupRootFolderPath = "${userRoot}/总公司/groups/";
    public static final String SP_UserRootFolderPath = "com.syterix.aqua.AquaDefaultValue.UserRootFolderPath";
    public static String UserRootFolderPath = "${userRoot}/总公司/users/";
    public static final String SP_UserAvatarRootFolderPath = "com.syterix.aqua.AquaDefaultValue.UserAvatarRootFolderPath";
    public static String UserAvatarRootFolderPath = "${userRoot}/总公司/users/usericons/";
    public static final String SP_RoleRootFolderPath = "com.syterix.aqua.AquaDefaultValue.RoleRootFolderPath";
    public static String RoleRootFolderPath = "${userRoot}/总公司/businessconfig/roles/";
    public static final String SP_PermissionsRootFolderPath = "com.syterix.aqua.AquaDefaultValue.PermissionsRootFolderPath";
    public static String PermissionsRootFolderPath = "${userRoot}/总公司/businessconfig/permissions/";
    public static final String SP_AutoUploadInterval = "com.syterix.aqua.AquaDefaultValue.AutoUploadInterval";
    /**
     * In milliseconds: 30 * 60 * 1000 = 1,800,000, i.e. 30 minutes.
     */
    public static long AutoUploadInterval = 30 * 60 * 1000;

    public static void setGroupRootFolderPath(String groupRootFolderPath) {
        GroupRootFolderPath = groupRootFolderPath;
    }

    public static void setUserRootFolderPath(String userRootFolderPath) {
        UserRootFolderPath = userRootFolderPath;
    }

    public static void setUserAvatarRootFolderPath(String usericonsRootFolderPath) {
        UserAvatarRootFolderPath = usericonsRootFolderPath;
    }

    public static void setRoleRootFolderPath(String rolesRootFolderPath) {
        RoleRootFolderPath = rolesRootFolderPath;
    }

    public static void setPermissionsRootFolderPath(String permissionsRootFolderPath) {
        PermissionsRootFolderPath = permissionsRootFolderPath;
    }

    public static void setAutoUploadInterval(long interval) {
        AutoUploadInterval = interval;
    }

    public static void getSettingValue(Context context) {
        // A null context leaves every value unchanged.
        if (context != null) {
            // The store is reopened by name on each call; its values replace the in-memory ones
            // only inside this method.
            MySysData defaultData = new MySysData(context, "default_data");
            setGroupRootFolderPath(defaultData.getString(SP_GroupRootFolderPath, GroupRootFolderPath));
            setUserRootFolderPath(defaultData.getString(SP_UserRootFolderPath, UserRootFolderPath));
            setUserAvatarRootFolderPath(defaultData.getString(SP_UserAvatarRootFolderPath, UserAvatarRootFolderPath));
            setRoleRootFolderPath(defaultData.getString(SP_RoleRootFolderPath, RoleRootFolderPath));
            setPermissionsRootFolderPath(defaultData.getString(SP_PermissionsRootFolderPath, PermissionsRootFolderPath));
            setAutoUploadInterval(defaultData.getLong(SP_AutoUploadInterval, AutoUploadInterval));
        }
    }

}
