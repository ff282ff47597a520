/*
 * Keeps a static list of activities registered through pushActivity so that popAllActivity can
 * finish them together. popActivity only finishes the activity it is given and leaves it in the
 * list.
 */
package com.mitevia.polypass.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：ApplicationManager
 *
 * 功能说明：Activty管理类 
 *      	
 *
 */
public class ApplicationManager {
	
	/**
	 * Created by the first pushActivity call, so popAllActivity needs at least one earlier push
	 * before it can read the list's size.
	 */
	private static List<Activity> activityList;
	
	/**
	 * 
	 * 方法说明：推出activity 	
	 *
	 * @param acti
	 *
	 */
	public static void popActivity(Activity acti) {
		if (acti != null) {
			acti.finish();
		}
	}

	/**
	 * 
	 * 方法说明：推入Activity,并存储在不同的模块中
	 *
	 * @param activity
	 *
	 */
	public static void pushActivity(Activity activity) {
		if (null == activityList)
			activityList = new ArrayList<Activity>();
		// contains compares with equals, so pushing the same activity twice keeps a single entry.
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	/**
	 * 
	 * 方法说明：退出所有Activity 
     *
	 */
	public static void popAllActivity() {
		System.out.println("activityList.size()=" + activityList.size());
		for (Activity acti : activityList) {
			popActivity(acti);
		}
		// The loop only finishes each activity and never removes it. This clear afterwards drops
		// the references in one step.
		activityList.clear();
	}
  
}
