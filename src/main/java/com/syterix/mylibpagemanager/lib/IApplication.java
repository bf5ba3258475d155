/*
 * Abstract Application base that also handles uncaught thread exceptions and defines quit and
 * default-setting hooks.
 */
package com.syterix.mylibpagemanager.lib;

import android.app.Application;

public abstract class IApplication extends Application implements Thread.UncaughtExceptionHandler{
	public abstract void quitApp();	//退出程序
	public abstract void setDefaultSettingValue();	//设置默认参数
}
