/*
 * Plays localized alert sounds, vibrates the device and posts a route-change notification for
 * guard events, all through one lazily created instance bound to the application context. init
 * loads every sound clip into a SoundPool keyed by the SOUND_ constants. Each alert method then
 * raises the music stream to maximum, hands the clip key to a new SoundPlayThread that waits until
 * the pool reports loading, and starts a VibrateThread. A receiver registered in init clears the
 * route notification when the logout broadcast arrives.
 */
package com.garretor.segurapp.guard.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import app.data.AppData;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.garretor.commons.dto.RouteDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.service.AlarmOngoingNotificationService;

public class AlertUtils
{
	//Sound constants
	public final static int SOUND_CHECKPOINT_ALARM = 1;
	/**
	 * SOUND_NEW_PANIC through SOUND_PENDING_PANIC, like SOUND_ROUTE_CHANGE, share the value 1 with
	 * SOUND_CHECKPOINT_ALARM, and init loads key 1 only with the alert clip, so every panic and
	 * route-change alert plays that same clip.
	 */
	public final static int SOUND_NEW_PANIC = 1;
	public final static int SOUND_RESOLVED_PANIC = 1;
	public final static int SOUND_ROUTE_CHANGE = 1;
	public final static int SOUND_UPDATE_PANIC = 1;
	public final static int SOUND_PENDING_PANIC = 1;
	private final static int SOUND_TASK_CREATED = 2;
	private final static int SOUND_TASK_FINISHED = 3;
	private final static int SOUND_NEW_MESSAGE = 4;
	private final static int SOUND_ROUND_CHECKIN = 5;
	private final static int SOUND_NEW_EVENT = 6;
	private final static int SOUND_PENDING_TASKS = 7;
	private final static int SOUND_TASK_CANCELED = 8;
	public final static int SOUND_ROUND_CHANGE = 9;
	public final static int SOUND_ROUND_REMOVE = 10;
	public final static int SOUND_SPEED_LIMIT = 11;
	/**
	 * LOOP 0 plays each clip once with no repeat, and PRIORITY is passed both when a clip is
	 * loaded and when it is played.
	 */
	private final static int LOOP = 0;
	private final static int PRIORITY = 1;

	/**
	 * RATE 1.0 plays at normal speed, and the 0.99 channel volumes scale the current STREAM_MUSIC
	 * volume, which playSoundAtFullVolume first sets to its maximum.
	 */
	private final static float RATE = 1.0f;
	private final static float LEFT_VOLUME = 0.99f, RIGHT_VOLUME = 0.99f;

	//Notification id constants
	private final static int ROUTE_CHANGED_NOTIFICATION = 154845415;

	//vibrate constants
	public final static long[] VIBRATE_PATTERN = new long[] { 0, 200, 200, 200, 200, 200, 200, 200, 200, 200, };

	//attributes to play sounds
	private static AlertUtils instance = null;
	private AudioManager audioManager;
	/**
	 * Written by the SoundPool load listener and polled by SoundPlayThread on other threads; it
	 * turns true as soon as any one sample finishes loading, whatever its status.
	 */
	private Boolean isSoundPoolLoaded = false;
	private SoundPool soundPool;
	/**
	 * Maps each SOUND_ constant to the sample id that SoundPool.load returned for it.
	 */
	private SparseIntArray sounds;
	private Context context;

	//attributes for notifications
	private NotificationManager notificationManager;
	private Notification.Builder mNotificationBuilder;

	/**
	 * Instantiates a new alert utils.
	 */
	private AlertUtils()
	{
		// Binds the application object rather than an activity, so the instance can outlive any
		// screen that calls it.
		init(GuardApplication.getInstance());
	}

	/**
	 * Gets the single instance of AlertUtils.
	 *
	 * @return single instance of AlertUtils
	 */
	public static synchronized AlertUtils getInstance()
	{
		// The method is synchronized, so concurrent first callers share one instance and init runs
		// once through this path.
		if (instance == null)
		{
			instance = new AlertUtils();
		}
		return instance;
	}

	public void alertCheckpointChange()
	{
		vibrate();
	}

	public void alertCheckpointTimeout()
	{
		// ContextCompat calls startForegroundService on API 26 and later and startService before
		// that; the service keeps running until stopCheckpointTimeoutAlert stops it, as
		// alertRouteChange does.
		Intent intservice = new Intent(context, AlarmOngoingNotificationService.class);
		ContextCompat.startForegroundService(context, intservice);
		playSoundAtFullVolume(SOUND_CHECKPOINT_ALARM, audioManager);
		vibrate();
	}

	public void alertNewPanic()
	{
		playSoundAtFullVolume(SOUND_NEW_PANIC, audioManager);
		vibrate();
	}

	public void alertPendingPanic()
	{
		playSoundAtFullVolume(SOUND_PENDING_PANIC, audioManager);
		vibrate();
	}

	public void alertResolvedPanic()
	{
		playSoundAtFullVolume(SOUND_RESOLVED_PANIC, audioManager);
		vibrate();
	}

	public void alertRoundActive(PatrolRoundDto round)
	{
		playSoundAtFullVolume(SOUND_ROUND_CHANGE, audioManager);
		vibrate();
		// round.getName() is formatted into the message, so round must not be null here.
		ToastUtil.success(context, context.getString(R.string.msgNewRoundActive, round.getName()));
	}

	public void alertRoundCheckin()
	{
		playSoundAtFullVolume(SOUND_ROUND_CHECKIN, audioManager);
		vibrate();
		ToastUtil.success(context, context.getString(R.string.msgCheckpointMarked));
	}

	public void alertRoundRemoved(PatrolRoundDto round)
	{
		playSoundAtFullVolume(SOUND_ROUND_REMOVE, audioManager);
		vibrate();
		ToastUtil.success(context, context.getString(R.string.msgCanceledRound, round.getName()));
	}

	public void alertRouteChange(RouteDto activeRoute)
	{
		playSoundAtFullVolume(SOUND_ROUTE_CHANGE, audioManager);
		// A null route gives the no-route message instead of failing.
		createChangeRouteNotification(activeRoute != null ? activeRoute.getDescription() : null);
		// A route change ends any checkpoint-timeout service started by alertCheckpointTimeout.
		stopCheckpointTimeoutAlert();
		vibrate();
	}

	private void createChangeRouteNotification(String routeDescription)
	{
		Intent notificationIntent;
		notificationIntent = new Intent(context, MainScreenActivity.class);
		// SINGLE_TOP reuses MainScreenActivity when it is already on top instead of stacking
		// another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent;
		// From API 23 the pending intent is made immutable; older releases get no flags because
		// FLAG_IMMUTABLE does not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		}

		String message;
		if (routeDescription != null)
		{
			message = context.getString(R.string.lblActiveRoute, routeDescription);
		}
		else
		{
			message = context.getString(R.string.lblNoRoute);
		}

		// The fixed id ROUTE_CHANGED_NOTIFICATION makes each route change replace the previous
		// notification rather than add one, and auto-cancel removes it once tapped.
		Notification notification = mNotificationBuilder.setSmallIcon(R.drawable.ic_notification_panic_end)
				.setTicker(context.getString(R.string.msgRoute))
				.setContentTitle(context.getString(R.string.msgRouteChanged))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		// Send the notification.
		notificationManager.notify(ROUTE_CHANGED_NOTIFICATION, notification);
	}

	/**
	 * Initialize sound variables.
	 *
	 * @param context the system context
	 */
	public void init(Application context)
	{
		this.context = context;
		sounds = new SparseIntArray();
		// Up to four clips can sound at once, all on STREAM_MUSIC, which is the stream
		// playSoundAtFullVolume raises.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				isSoundPoolLoaded = true;
			}
		});
		//TODO: refactor these sounds in a property file

		if ("ES".equals(context.getString(R.string.lang)))
		{
			// Taken when the lang resource is ES; the alert and finished_task clips are the same
			// in both branches, and the others are language-specific voice files.
			sounds.put(SOUND_CHECKPOINT_ALARM, soundPool.load(this.context, R.raw.alert, PRIORITY));
			sounds.put(SOUND_TASK_CREATED, soundPool.load(this.context, R.raw.new_task_es, PRIORITY));
			sounds.put(SOUND_TASK_FINISHED, soundPool.load(this.context, R.raw.finished_task, PRIORITY));
			sounds.put(SOUND_TASK_CANCELED, soundPool.load(this.context, R.raw.task_canceled_es, PRIORITY));
			sounds.put(SOUND_NEW_MESSAGE, soundPool.load(this.context, R.raw.new_message_es, PRIORITY));
			sounds.put(SOUND_ROUND_CHECKIN, soundPool.load(this.context, R.raw.checkpoint_es, PRIORITY));
			sounds.put(SOUND_NEW_EVENT, soundPool.load(this.context, R.raw.new_event_es, PRIORITY));
			sounds.put(SOUND_PENDING_TASKS, soundPool.load(this.context, R.raw.pending_tasks_es, PRIORITY));
			sounds.put(SOUND_ROUND_CHANGE, soundPool.load(this.context, R.raw.new_round_es, PRIORITY));
			sounds.put(SOUND_ROUND_REMOVE, soundPool.load(this.context, R.raw.cancelled_round_es, PRIORITY));
			sounds.put(SOUND_SPEED_LIMIT, soundPool.load(this.context, R.raw.speed_limit_es, PRIORITY));
		}
		else
		{
			sounds.put(SOUND_CHECKPOINT_ALARM, soundPool.load(this.context, R.raw.alert, PRIORITY));
			sounds.put(SOUND_TASK_CREATED, soundPool.load(this.context, R.raw.new_task_en, PRIORITY));
			sounds.put(SOUND_TASK_FINISHED, soundPool.load(this.context, R.raw.finished_task, PRIORITY));
			sounds.put(SOUND_TASK_CANCELED, soundPool.load(this.context, R.raw.task_canceled_en, PRIORITY));
			sounds.put(SOUND_NEW_MESSAGE, soundPool.load(this.context, R.raw.new_message_en, PRIORITY));
			sounds.put(SOUND_ROUND_CHECKIN, soundPool.load(this.context, R.raw.checkpoint_en, PRIORITY));
			sounds.put(SOUND_NEW_EVENT, soundPool.load(this.context, R.raw.new_event_en, PRIORITY));
			sounds.put(SOUND_PENDING_TASKS, soundPool.load(this.context, R.raw.pending_tasks_en, PRIORITY));
			sounds.put(SOUND_ROUND_CHANGE, soundPool.load(this.context, R.raw.new_round_en, PRIORITY));
			sounds.put(SOUND_ROUND_REMOVE, soundPool.load(this.context, R.raw.cancelled_round_en, PRIORITY));
			sounds.put(SOUND_SPEED_LIMIT, soundPool.load(this.context, R.raw.speed_limit_en, PRIORITY));
		}

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationBuilder = SDKUtils.getNotificationBuilder(this.context, AlertUtils.class);


		// On the logout action the route notification is withdrawn, so it does not stay in the
		// shade after logout.
		IntentFilter filter = new IntentFilter(AppData.getLogoutAction(context));
		this.context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				//cancel notification
				notificationManager.cancel(ROUTE_CHANGED_NOTIFICATION);
			}
		}, filter);
	}

	public void newEvent()
	{
		playSoundAtFullVolume(SOUND_NEW_EVENT, audioManager);
		vibrate();
	}

	public void newMessage()
	{
		playSoundAtFullVolume(SOUND_NEW_MESSAGE, audioManager);
		vibrate();
	}

	public void newTask()
	{
		playSoundAtFullVolume(SOUND_TASK_CREATED, audioManager);
		vibrate();
	}

	public void newTaskReminder(Integer number)
	{
		playSoundAtFullVolume(SOUND_PENDING_TASKS, audioManager);
		vibrate();
	}

	/**
	 * Plays a sound once the sound pool is loaded.
	 *
	 * @param soundId the sound id.
	 */
	public void playSound(int soundId)
	{
		// Each call starts its own thread, so the caller never blocks while the pool finishes
		// loading.
		SoundPlayThread spt = new SoundPlayThread(soundId);
		spt.start();
	}

	/**
	 * Plays a sound at full system volume.
	 *
	 * @param soundId the sound id.
	 */
	public void playSoundAtFullVolume(int soundId)
	{
		playSoundAtFullVolume(soundId, audioManager);
	}

	/**
	 * Plays a sound at full system volume.
	 *
	 * @param soundId  the sound id.
	 * @param audioMgr the audio manager
	 */
	public void playSoundAtFullVolume(int soundId, AudioManager audioMgr)
	{
		// The music stream is raised to its maximum before every play and stays there afterwards.
		// Flag 0 shows no volume UI.
		// Set max loudspeaker's volume
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				0);

		this.playSound(soundId);
	}

	/**
	 * Speed limit.
	 */
	public void speedLimit()
	{
		// Plays the sound only; unlike most other alerts it does not vibrate.
		playSoundAtFullVolume(SOUND_SPEED_LIMIT, audioManager);
	}

	public void stopCheckpointTimeoutAlert()
	{
		Intent intservice = new Intent(context, AlarmOngoingNotificationService.class);
		context.stopService(intservice);
	}

	public void taskCanceled()
	{
		playSoundAtFullVolume(SOUND_TASK_CANCELED, audioManager);
		vibrate();
	}

	public void taskFinished()
	{
		vibrate();
	}

	/**
	 * Start vibrate.
	 *
	 * @param pattern Array that indicate the alternating intervals of wait and vibrate periods to vibrate the device.
	 */
	public void vibrate(long... pattern)
	{
		// Starts a new thread for every call; with no arguments the pattern is an empty array and
		// VibrateThread falls back to VIBRATE_PATTERN.
		VibrateThread vt = new VibrateThread();
		vt.setPattern(pattern);
		vt.start();
	}

	private class SoundPlayThread extends Thread
	{
		private Integer soundId = null;


		public SoundPlayThread(Integer soundId)
		{
			this.soundId = soundId;
		}

		@Override
		public void run()
		{
			// Polls once per second, and an interrupt is only logged before the wait continues, so
			// play happens only after loading has been reported.
			while (!isSoundPoolLoaded)
			{
				//wait until the sound pool be laoded
				try
				{
					Thread.sleep(1000L);
				}
				catch (InterruptedException e)
				{
					Log.d("AlertUtils", "Waiting for sound pool to be loaded.", e);
				}
			}
			// sounds.get turns the requested SOUND_ constant into the sample id stored by init.
			soundPool.play(sounds.get(soundId), LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
		}
	}

	private class VibrateThread extends Thread
	{
		private long[] pattern;

		public void setPattern(long[] pattern)
		{
			this.pattern = pattern;
		}

		@Override
		public void run()
		{
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// An empty pattern selects the default: a 0 ms delay, then 200 ms of vibration and 200
			// ms of pause in turn, five pulses in all.
			if (pattern.length == 0)
			{
				pattern = AlertUtils.VIBRATE_PATTERN;
			}
			// Repeat index -1 plays the pattern once instead of looping it.
			v.vibrate(pattern, -1);
		}
	}
}
