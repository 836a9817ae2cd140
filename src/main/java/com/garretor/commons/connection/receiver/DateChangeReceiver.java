/*
 * Asks the NtpClock singleton for this context to resynchronise whenever a broadcast arrives,
 * whatever the intent holds.
 */
package com.garretor.commons.connection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.time.NtpClock;

public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NtpClock.getInstance(context).requestSync();
    }

}
