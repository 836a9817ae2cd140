/*
 * Reads the current battery state from the sticky battery broadcast, switches the location update
 * mode when charging starts or stops, stores the reading in LastBatteryStateHolder, informs
 * BatteryAlarm and then sends every held reading to the server through GuardApi. logBattery is the
 * entry point and returns the service result of that send.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.garretor.commons.dto.device.BatteryStateListParmDto;
import com.garretor.commons.dto.device.BatteryStateParmDto;
import com.garretor.segurapp.guard.app.GuardApplication;

import app.data.AppData;
import app.location.update.UpdateManager;
import app.time.ServiceResult;
import app.enums.DeviceState;
import api.GuardApi;
import alarm.BatteryAlarm;

import java.util.Date;
import java.util.HashSet;

/**
 * Helper class to monitor battery charging/discharging sate and level.
 */
public class BatteryLoggerUtils
{
	/**
	 * The health.
	 *
	 * @param health the health
	 */
	private static void handleHealth(int health)
	{
		switch (health)
		{
		default:
			break;
		}
	}

	/**
	 * The status.
	 *
	 * @param status the status
	 */
	private static void handleStatus(int status)
	{
		UpdateManager updateManager = GuardApplication.getDataManager();

		switch (status)
		{
		// Charging or full adds the PLUGGED_IN update mode; discharging or not charging removes
		// it. Either change happens only while the update manager is active.
		case BatteryManager.BATTERY_STATUS_CHARGING:
		case BatteryManager.BATTERY_STATUS_FULL:
		{
			if (updateManager.isActive())
			{
				updateManager.addUpdateMode(DeviceState.PLUGGED_IN);
			}
		}
		break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
		{
			if (updateManager.isActive())
			{
				updateManager.removeUpdateMode(DeviceState.PLUGGED_IN);
			}
		}
		break;
		// The -1 default for a missing EXTRA_STATUS lands here and only logs a warning.
		default:
			Log.w("BatteryMonitorService", "The battery status could not be acquired");
			break;
		}
	}

	public static ServiceResult logBattery(Context context)
	{
		Intent batteryStatus;

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver nothing is registered; the call just returns the last sticky
		// ACTION_BATTERY_CHANGED intent.
		batteryStatus = context.registerReceiver(null, ifilter);

		// Missing extras default to -1, or false for present; temperature comes in tenths of a
		// degree Celsius, so 312 means 31.2 degrees, and voltage in millivolts.
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		boolean present = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
		String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

		handleHealth(health);
		// handleStatus runs before the reading is stored and before BatteryAlarm sees it.
		handleStatus(status);

		//keep the last battery states
		BatteryStateParmDto batteryStateParmDto = new BatteryStateParmDto();
		batteryStateParmDto.setLevel(level);
		batteryStateParmDto.setScale(scale);
		batteryStateParmDto.setHealth(health);
		batteryStateParmDto.setStatus(status);
		batteryStateParmDto.setPresent(present);
		batteryStateParmDto.setTechnology(technology);
		batteryStateParmDto.setTemperature(temperature);
		batteryStateParmDto.setVoltage(voltage);
		batteryStateParmDto.setDateTime(new Date());
		LastBatteryStateHolder.getInstance().addBatteryState(batteryStateParmDto);


		BatteryAlarm.getInstance().onBatteryState(batteryStateParmDto);
		// Sends the whole held set of readings, not just this one.
		return update(context);
	}

	private static ServiceResult update(Context context)
	{
		//create copy to avoid modify exceptions
		HashSet<BatteryStateParmDto> registers = new HashSet<>(LastBatteryStateHolder.getInstance().getBatteryStateSet());
		GuardApi guardApi = GuardApi.getInstance(context);
		BatteryStateListParmDto batteryStateList = new BatteryStateListParmDto();
		batteryStateList.setBatteryStateList(registers);
		batteryStateList.setDevice(AppData.getInstance(context).getDeviceUuid());
		return guardApi.sendBatteryStates(batteryStateList);
	}
}
