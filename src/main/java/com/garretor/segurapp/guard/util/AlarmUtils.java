package com.garretor.segurapp.guard.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.garretor.segurapp.guard.receiver.UpdatePositionReceiver;
import com.garretor.segurapp.guard.service.ClearRoundsService;
import com.garretor.segurapp.guard.workers.BatteryMonitorWorker;

import app.data.AppData;
import app.enums.ConfigParam;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Schedules one-shot alarms through AlarmManager and the periodic battery work through
 * WorkManager. A cancel only reaches an alarm whose PendingIntent has the same request code and an
 * equal intent.
 */
public class AlarmUtils
{
	//define item types for alarms
	public static final String TYPE_ROUND_RESET = "10";

	/**
	 * Create an alarm for clear rounds at a specific time.
	 *
	 * @param context		the context
	 * @param timeInMillis  the time for the alarm (epoch value).
	 * @param roundId	 the round whose id is set to the alarm.
	 */
	public static void clearRoundsAt(Context context, Long timeInMillis, Long roundId)
	{
		AlarmManager alarmMgr;
		PendingIntent alarmIntent;
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ClearRoundsService.class);
		intent.putExtra("id", roundId);
		// The request code is TYPE_ROUND_RESET followed by the id's digits. For example, id 7
		// gives "107", which is 107, so each round id keeps its own alarm. An id that makes the
		// string exceed int range throws NumberFormatException, for example 1000000000 gives
		// "101000000000". A null id also throws, because it gives "10null".
		alarmIntent = PendingIntent.getService(context, getId(TYPE_ROUND_RESET,roundId), intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S? PendingIntent.FLAG_MUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);

		// timeInMillis is unboxed here, so a null time throws.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
	}

	/**
	 * Creates an alarm to retry the push notification registration.
	 * @param context the context
	 */
	public static void createPushRegistrationAlarm(Context context)
	{
		Log.d("AlarmUtils", "Creating registration alarm.");
		PendingIntent registerPendingIntent;
		Intent intent = PushRegistrationUtils.getRegisterIntent(context);
		// Request code 0 with the same intent yields the same PendingIntent each call, so a new
		// retry replaces the pending one instead of adding another.
		registerPendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S? PendingIntent.FLAG_MUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Integer interval = AppData.getInstance(context).getInteger(ConfigParam.G_PUSH_RETRY_INTERVAL);
		Calendar calendar = Calendar.getInstance();
		// The interval is in seconds: 60 fires one minute from now. A missing value throws on
		// unboxing.
		calendar.add(Calendar.SECOND, interval);
		// the trigger time is wall clock time, so an RTC alarm type is needed
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), registerPendingIntent);
	}


	/**
	 * Schedules a periodic worker to update the battery state.
	 *
	 * @param context the context
	 */
	public static void createUpdateBatteryAlarm(Context context)
	{
		// The default of 900000 ms is 15 minutes. WorkManager raises any shorter period to that
		// minimum.
		Long interval = AppData.getInstance(context).getLong(ConfigParam.G_BATTERY_UPDATE_INTERVAL, 900000L);

		PeriodicWorkRequest r =
				new PeriodicWorkRequest.Builder(BatteryMonitorWorker.class, interval, TimeUnit.MILLISECONDS)
						.build();

		// With KEEP, an already enqueued "BATTERY_MONITOR" keeps its old interval, and a new
		// interval is ignored until that work is removed.
		WorkManager
				.getInstance()
				.enqueueUniquePeriodicWork("BATTERY_MONITOR", ExistingPeriodicWorkPolicy.KEEP, r);
	}

	public static void createUpdateStateAlarm(Context context)
	{
	}

	/**
	 * Calculates the id given an object type and sequential id.
	 *
	 * @param type the type of alarm
	 * @param id the id
	 * @return the calculated id
	 */
	private static Integer getId(String type, Long id)
	{
		return Integer.valueOf(type + id);
	}

	/**
	 * Remove clear rounds alarm.
	 *
	 * @param context the context
	 */
	public static void removeClearRoundsAlarm(Context context)
	{
		PendingIntent alarmIntent;
		AlarmManager alarmMgr;
		// clearRoundsAt gave each round's alarm its own request code, so each round whose window
		// was computed is cancelled with that code and an equal ClearRoundsService intent.
		for (Long roundId : RoundManager.get().roundFromTo.keySet())
		{
			Intent intent = new Intent(context, ClearRoundsService.class);
			alarmIntent = PendingIntent.getService(context, getId(TYPE_ROUND_RESET, roundId),
					intent,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S? PendingIntent.FLAG_MUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(alarmIntent);
		}
	}

	public static void removeUpdateBatteryAlarm(Context context)
	{
		 WorkManager
				.getInstance()
				.cancelAllWork();
	}

	public static void removeUpdateStateAlarm(Context context)
	{
		AlarmManager alarmManager;
		PendingIntent alarmIntent;
		Intent intent = new Intent(context, UpdatePositionReceiver.class);
		// Request code 1 must match the one used when the position-update broadcast was scheduled,
		// or nothing is cancelled.
		alarmIntent = PendingIntent.getBroadcast(context, 1, intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S? PendingIntent.FLAG_MUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}
}
