/*
 * Application subclass that stores itself in a static field and registers with the Mi Push SDK
 * only in the main process. It also creates a database helper on first use and keeps a list of
 * activities so they can be finished together. The static accessors depend on the constructor
 * having set instance, which happens before any component starts.
 */
package com.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.db.SQLHelper;
import com.util.ShowLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序Application类
 */

public class MyApplication extends Application
{
	// 小米推送的密钥
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	public static String REG_ID = "";

	/**
	 * Scans the running processes for this process id and returns its name, or null if no entry
	 * matches.
	 */
	public static String getCurProcessName(Context context)
	{

		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
		{

			if (appProcess.pid == pid)
			{

				return appProcess.processName;

			}

		}

		return null;

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// 只在主进程中注册推送
		if (shouldInit())
		{
			// Skipped in any secondary process of the app.
			MiPushClient.registerPush(this, APP_ID, APP_KEY);
		}

	}

	private SQLHelper sqlHelper;

	/**
	 * Created on the first call and reused after that.
	 */
	public SQLHelper getSQLHelper()
	{
		if (sqlHelper == null)
		{
			sqlHelper = new SQLHelper(instance);
		}
		return sqlHelper;
	}

	private static MyApplication instance;

	/**
	 * Activities in the order they were added; exit walks them in this order.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	public MyApplication()
	{
		instance = this;
	}

	public static Context getContext()
	{
		return instance.getApplicationContext();
	}

	public static Application getApplication()
	{
		return instance;
	}

	public static MyApplication getApp()
	{
		return instance;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	private boolean shouldInit()
	{
		// Returns true only when an entry has this process id and a process name equal to the
		// package name, so a process named with a suffix such as ":remote" returns false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos)
		{
			if (info.pid == myPid && mainProcessName.equals(info.processName))
			{
				return true;
			}
		}
		return false;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity)
	{
		mList.add(activity);
	}

	/**
	 * Finishes registered activities in order until it meets one whose class matches c; that one
	 * and every later one stay open. With null c it finishes all of them and then ends the
	 * process.
	 */
	public void exit(Class c)
	{
		if (c != null)
			ShowLog.showLog("c=" + c.toString());
		try
		{
			for (Activity activity : mList)
			{
				ShowLog.showLog("c2=" + activity.getClass().toString());
				if (c != null && activity.getClass().toString().equals(c.toString()))
				{
					return;
				}
				if (activity != null)
				{
					activity.finish();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (c == null)
			{
				// Because this sits in finally, a null c ends the process even if finishing an
				// activity threw.
				System.exit(0);
			}
		}
	}
}
