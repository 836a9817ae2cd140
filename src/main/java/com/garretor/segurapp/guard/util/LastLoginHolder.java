/*
 * Holds the guard login results in a lazily created singleton whose constructor registers a
 * receiver for the app's logout action on the context given to the first getInstance or init call.
 * Each logout broadcast empties whichever list is current, so a caller still holding the list from
 * getGuardLoginList sees it cleared as well.
 */
package com.garretor.segurapp.guard.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garretor.commons.dto.GuardLoginResultDto;

import app.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class LastLoginHolder {
	
	private static LastLoginHolder instance;
	
	private List<GuardLoginResultDto> guardLoginList = new ArrayList<>();
	
	private LastLoginHolder(Context mainContext){
		IntentFilter filter = new IntentFilter(AppData.getLogoutAction(mainContext));
		mainContext.registerReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				guardLoginList.clear();
			}
		}, filter);
	}

	public static LastLoginHolder getInstance(Context context){
		if (instance == null){
			init(context);
		}
		return instance;
	}
	
	public static void init(Context context){
		if(instance == null){
			instance = new LastLoginHolder(context);
		}
	}
	
	public List<GuardLoginResultDto> getGuardLoginList() {
		return guardLoginList;
	}

	public void setGuardLoginList(List<GuardLoginResultDto> guardLoginList) {
		this.guardLoginList = guardLoginList;
	}
	
}
