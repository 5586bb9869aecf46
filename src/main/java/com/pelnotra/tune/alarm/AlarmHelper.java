/*
 * Arms and disarms a one-shot alarm that starts PlayerService with the stop_self action 15 minutes
 * later. The service arms it on pause and disarms it on play, resume, skip and seek.
 */
package com.pelnotra.tune.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.tune.analytics.AppLog;
import com.pelnotra.tune.core.PlayerService;

public class AlarmHelper {
	
	public static void scheduleStop(Context context){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction("stop_self");
		// cancelStop builds this same PendingIntent, with the same service, action and request
		// code, which is what lets it cancel the alarm set here. FLAG_UPDATE_CURRENT reuses the
		// one pending intent, so a second call replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 8745, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 15 * 60 * 1000 = 900000 ms past the current wall-clock time. RTC_WAKEUP fires even while
		// the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 60 * 1000, pendingIntent);
		AppLog.log("AlarmHelper", "Alarm set to stop player service after 15 min.");
	}
	
	public static void cancelStop(Context context){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction("stop_self");
		PendingIntent pendingIntent = PendingIntent.getService(context, 8745, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

}
