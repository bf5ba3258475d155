/*
 * Abstract base for a content view placed inside a MyActivityForTV. The activity shows, hides,
 * focuses and passes key events to it through the abstract methods, and each instance keeps a
 * reference to that activity and to the page manager looked up for it.
 */
package com.syterix.mylibpagemanager.lib;

import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivityForTV;
import com.syterix.mylibpagemanager.SingleActivityPageManager;

public abstract class SubContentView extends FrameLayout{
	protected MyActivityForTV mainActivity = null;
	protected SingleActivityPageManager manager = null;
	
	public SubContentView(MyActivityForTV activity) {
		super(activity);
		// The manager is looked up by the activity's fully qualified class name, so every view of
		// one activity class asks for the same key.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(activity.getClass().getName());
		mainActivity = activity;
	}
	
	public SubContentView(MyActivityForTV activity,String name) {
		super(activity);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(activity.getClass().getName());
		mainActivity = activity;
	}
	
	public abstract void show();						//显示该内容界面
	
	public abstract void hidden();						//隐藏该内容界面
	
	public abstract void setFocus(Handler handler);		//获取当前界面焦点
	
	public	abstract void lostFocus();					//失去焦点
	
	public abstract void destroy();						//销毁相关对象完全退出所有相关用户交互对象
	
	public abstract boolean onMyKeyDown (int keyCode, KeyEvent event);	//在设置了焦点的情况下主界面传过来的按键消息

	public abstract boolean onMyKeyUp (int keyCode, KeyEvent event);
}
