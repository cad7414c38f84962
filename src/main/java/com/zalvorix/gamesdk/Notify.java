/*
 * Schedules and shows daily local notifications from a compact text spec. Init cancels earlier
 * alarms, parses each message, stores its fields in a SharedPreferences file named DailyNotify
 * plus the message id, and sets a daily repeating wake-up alarm whose broadcast returns to this
 * receiver carrying that id. onReceive reloads the fields for that id and posts a notification
 * only when the content is non-empty, today's weekday is listed, the start time has passed, any
 * end time has not, and the current time lies inside the optional timestamp section. Clear and
 * ClearAll cancel alarms by rebuilding their PendingIntents with the same request codes, which are
 * the message ids offset by startTag.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class Notify extends BroadcastReceiver {
	/**
	 * Prefix of each message's preferences file; the id is appended, so id 3 is stored in
	 * DailyNotify3.
	 */
	private static final String PREFS_NAME = "DailyNotify";
	//推送起始标记
	private static int startTag = 10000;

	/**
	 * Runs on each alarm delivery. Each check below returns early without posting, and fields
	 * missing from the file read back as empty strings.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The id comes from the alarm intent's extras, where Init put it.
		int id = intent.getExtras().getInt("id");
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME + id, 0);
		String day = settings.getString("day","");
		String title = settings.getString("title","");
		String time = settings.getString("time","");
		String endTime = settings.getString("endTime","");
		String content = settings.getString("content","");
		String section = settings.getString("section","");
		Log.i("Unity", "收到推送 > " + title +"。" + content + "。" + time + "。" + endTime + "。" + section + "。" + day);

		// Messages stored without content are skipped before any other check.
		if(content == null || content.isEmpty()){
			//不推送空消息
			return;
		}
		// 获取当前星期
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 for Sunday through 6
		// for Saturday; a stored day of 1-3-5 sends on Monday, Wednesday and Friday.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		boolean shouldSend = false;
		// An empty day string splits into one empty element, which never matches a weekday, so
		// such a message is not shown.
		String[] days = day.split(Pattern.quote("-"));
		for(int i = 0; i< days.length ;i++){
			String cday = days[i];
			if(cday.equals(String.valueOf(week))){
				//判断当前星期是否需要推送
				shouldSend = true;
				break;
			}
		}
		if(!shouldSend){
			return;
		}
		//判断当前时间是否已经过了推送的时间
		// Init stores "" for a message given without a time; it then counts from midnight.
		if(time.isEmpty()){
			time = "0-0-0";
		}
		// time is hour-minute-second, such as 8-48-21, set on today's date; a delivery before
		// 08:48:21 today returns here.
		String[] startent = time.split(Pattern.quote("-"));
		int shour= Integer.parseInt(startent[0]);
		int sminute = Integer.parseInt(startent[1]);
		int ssecond = Integer.parseInt(startent[2]);
		Calendar stime = Calendar.getInstance();
		stime.set(Calendar.HOUR_OF_DAY,shour);
		stime.set(Calendar.MINUTE,sminute);
		stime.set(Calendar.SECOND,ssecond);
		if(System.currentTimeMillis() < stime.getTimeInMillis()){
			Log.i("Unity", "推送时间还没到");
			return;
		}
		//判断是否超过了推送结束时间
		if(endTime != null && endTime != ""){
			// endTime uses the same hour-minute-second form on today's date: with 22-0-0, a
			// delivery after 22:00:00 returns.
			String[] endent = endTime.split(Pattern.quote("-"));
			int ehour= Integer.parseInt(endent[0]);
			int eminute = Integer.parseInt(endent[1]);
			int esecond = Integer.parseInt(endent[2]);
			Calendar etime = Calendar.getInstance();
			etime.set(Calendar.HOUR_OF_DAY,ehour);
			etime.set(Calendar.MINUTE,eminute);
			etime.set(Calendar.SECOND,esecond);
			if(System.currentTimeMillis() > etime.getTimeInMillis()){
				Log.i("Unity", "推送时间已经过了");
				return;
			}
		}
		// 判断是否在推送时间区间内
		if(section != "" && section != null){
			// section holds two epoch timestamps in milliseconds separated by '-', both compared
			// with System.currentTimeMillis; the bounds themselves count as inside.
			String[] sectents = section.split(Pattern.quote("-"));
			long stimestamp = Long.parseLong(sectents[0]);
			long etimestamp = Long.parseLong(sectents[1]);
			long now = System.currentTimeMillis();
			if(now < stimestamp || now > etimestamp){
				Log.i("Unity", "推送不在时间区间");
				return;
			}
		}

		// 获取应用默认通知icon
		ApplicationInfo ai = context.getApplicationContext().getApplicationInfo();
		// The app's own icon resource supplies both the small and the large icon.
		int icon = ai.icon;
		// 获取应用icon
		Bitmap bm = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), icon);
		// 点击通知后打开的页面(应用的主界面)
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getApplicationIntent(context), 0);

		// 根据不同版本创建不同样式
		if(Build.VERSION.SDK_INT >= 23) {
			Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
					.setSmallIcon(Icon.createWithBitmap(bm)) // 小图标
					.setLargeIcon(bm) // 右侧大图标
					.setNumber(1); // 显示数字
			// 设置标题以及内容
			builder.setContentTitle(title).setContentText(content);
			builder.setDefaults(Notification.DEFAULT_SOUND); // 设置声音
			builder.setPriority(Notification.PRIORITY_MAX); // 设置优先级，最高为 Notification.PRIORITY_MAX
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true); // 点击通知后该通知消失
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 发送通知
			Notification notification = builder.build();
			// The message id doubles as the notification id, so a later delivery for the same
			// message replaces the one still shown.
			notificationManager.notify(id, notification);
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
					.setSmallIcon(icon) // 小图标
					.setLargeIcon(bm) // 右侧大图标
					.setNumber(1); // 显示数字
			// 设置标题以及内容
			builder.setContentTitle(title).setContentText(content);
			builder.setPriority(Notification.PRIORITY_MAX); // 设置优先级，最高为 Notification.PRIORITY_MAX
			builder.setDefaults(Notification.DEFAULT_SOUND); // 设置声音
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true); // 点击通知后该通知消失

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 发送通知
			Notification notification = builder.build();
			notificationManager.notify(id, notification);
		}
	}

	// 获取应用的主界面Intent,主要通过该主界面Intent打开应用
	private static Intent getApplicationIntent(Context context) {
		// Looks up this package's launcher activities and returns an explicit launcher intent for
		// the first one. When the package info cannot be read, it returns an intent for the
		// context's own class instead.
		String pakegeName = "";
		PackageInfo packageInfo = null;
		try {
			pakegeName = context.getPackageName();
			packageInfo = context.getPackageManager().getPackageInfo(pakegeName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 这里说明下当前项目的包名
		if(packageInfo == null) {
			Log.i("Unity", "packageinfo == null > " + pakegeName);
			return new Intent(context,context.getClass());
		}

		Intent rIntent = new Intent(Intent.ACTION_MAIN, null);
		rIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		rIntent.setPackage(packageInfo.packageName);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(rIntent, 0);
		// With several launcher activities, the one chosen follows the order PackageManager
		// returns them in.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			return intent;
		}
		return new Intent(context,context.getClass());
	}


	/**
	 * Replaces the whole schedule: ClearAll first cancels alarms for ids 0 to 131, then each
	 * message is stored and given a daily alarm. A spec such as
	 * id:0+title:Hi+day:1-5+content:Play+time:8-48-21 is split on ';' into messages, on '+' into
	 * fields and on ':' into key and value, so a value keeps only its text up to its own first
	 * ':'.
	 */
	public static void Init(final Activity activity,final String content) {
		ClearAll(activity);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// One intent is reused for every message. Each getBroadcast call below hands the
				// system the id extra current at that call, and the distinct request codes keep
				// the alarms apart.
				final Intent intent = new Intent(activity, Notify.class);
				try{
					//消息格式->id:0+title:标题+day:0-1-2-3-4-5-6+content:内容+time:8-48-21+endTime:22-0-0+section:开始时间戳-结束时间戳，多条消息以;分隔
					if(content != null && content != ""){
						for(String i : content.split(Pattern.quote(";"))){
							// Without an id field the id stays -1, giving the file DailyNotify-1
							// and request code 9999.
							int id= -1;
							Calendar calendar = Calendar.getInstance();
							String title="";
							String time = "";
							String endTime = "";
							String week ="-1";
							String section = "";
							String ct = "";
							for(String j : i.split(Pattern.quote("+"))){
								// A field without ':' has no kv[1] and throws. The catch at the
								// end then stops parsing this and all later messages, while those
								// already stored and scheduled remain.
								String[] kv = j.split(Pattern.quote(":"));
								if("id".equals(kv[0])){
									id= Integer.parseInt(kv[1]);
								}else if("time".equals(kv[0])){
									time = kv[1];
									// Sets today's first alarm time from hour-minute-second with
									// milliseconds cleared; a non-numeric part throws into the
									// same catch.
									String[] sents = time.split(Pattern.quote("-"));
									int hour= Integer.parseInt(sents[0]);
									int minute = Integer.parseInt(sents[1]);
									int second = Integer.parseInt(sents[2]);
									calendar.set(Calendar.HOUR_OF_DAY,hour);
									calendar.set(Calendar.MINUTE,minute);
									calendar.set(Calendar.SECOND,second);
									calendar.set(Calendar.MILLISECOND,0);
								}else if("endTime".equals(kv[0])){
									endTime = kv[1];
								}else if("title".equals(kv[0])){
									title = kv[1];
								}else if("content".equals(kv[0])){
									ct = kv[1];
								}else if("day".equals(kv[0])){
									week = kv[1];
								}else if("section".equals(kv[0])){
									section = kv[1];
								}else{
									Log.i("Unity", "类型错误" + kv[0]);
								}
							}
							// If today's time has passed, the first alarm moves to tomorrow: at
							// 10:00 with time 8-48-21, it first fires at 08:48:21 the next day.
							if(calendar.getTimeInMillis() < System.currentTimeMillis() ){
								calendar.add(Calendar.DAY_OF_YEAR,1);
							}
							SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME + id, 0);
							SharedPreferences.Editor editor = settings.edit();
							// endTime and section are written only when longer than one character.
							// Otherwise a value left in this file by an earlier call is removed.
							if(endTime.length() > 1){
								editor.putString("endTime",endTime);
							}else{
								editor.remove("endTime");
							}
							if(section.length() > 1){
								editor.putString("section",section);
							}else{
								editor.remove("section");
							}
							editor.putString("day", week);
							editor.putString("title", title);
							editor.putString("time", time);
							editor.putString("content",ct);
							// commit writes synchronously, so the fields are stored before the
							// alarm that reads them is set.
							editor.commit();
							intent.putExtra("id", id);
							// The request code is the id plus startTag, so id 2 gives 10002.
							// FLAG_UPDATE_CURRENT makes an existing PendingIntent for that code
							// take the new id extra.
							PendingIntent sender = PendingIntent.getBroadcast(activity, id+startTag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
							if(Build.VERSION.SDK_INT >= 23) {
								// The alarm repeats every 24 hours. From API 19 a repeating alarm is
								// inexact, and the start-time check in onReceive drops a delivery
								// that lands before that time on a later day.
								am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,sender);
							}else if(Build.VERSION.SDK_INT >= 19) {
								am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,sender);
							}else{
								// Below API 19 the alarm repeats every 24 hours, exactly.
								am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
							}
						}
					}
				}catch (Exception e){
					// Logs the whole spec; messages handled before the failure keep their stored
					// fields and alarms.
					Log.i("Unity","解析推送失败"+content);
				}
			}
		});
	}

	//取消通知
	public static void Clear(Context activity,String str) {
		// Cancels the alarms for ids given as a '+'-separated list, such as 1+2 for request codes
		// 10001 and 10002. The id extra differs from Init's, but PendingIntent matching ignores
		// extras, so the rebuilt PendingIntent still matches the scheduled one. Stored preferences
		// are left in place, and a part that is not a number throws out of the method.
		Intent intent = new Intent(activity, Notify.class);
		if(str != null && !str.isEmpty()){
			for(String i : str.split(Pattern.quote("+"))){
				int id = Integer.parseInt(i);
				intent.putExtra("id", startTag + id);
				PendingIntent sender = PendingIntent.getBroadcast(activity, startTag + id, intent, 0);
				if(sender != null)
				{
					AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);
				}
			}
		}
	}

	//取消通知
	public static void ClearAll(Context activity) {
		// Cancels the alarms for ids 0 to 131, which are request codes 10000 to 10131; alarms for
		// ids outside that range, such as -1, are left scheduled.
		Intent intent = new Intent(activity, Notify.class);
		for(int i=0;i<132;i++){
			intent.putExtra("id", startTag + i);
			PendingIntent sender = PendingIntent.getBroadcast(activity, startTag + i, intent, 0);
			if(sender != null)
			{
				AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);
			}
		}

	}

	/**
	 * Returns the resource id for a name and type in this package. getIdentifier gives 0 when
	 * nothing matches, which is logged and returned as is.
	 */
	public int getResID(Context context, String name, String type){
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if(id <= 0){
			Log.i("unity", "找不到资源" + name);
		}
		return id;
	}

}
