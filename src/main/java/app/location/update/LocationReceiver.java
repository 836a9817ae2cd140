/*
 * Turns location broadcasts into position records and queues them in an UpdateStore, and only
 * while AppData reports an authenticated user. Each record takes its coordinates, accuracy and
 * speed from the Location extra, its distance from the "distance" extra, and its time from the
 * moment of receipt.
 */
package app.location.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import app.data.AppData;

import com.garretor.commons.dto.PositionDto;

import java.math.BigDecimal;
import java.util.Date;

public class LocationReceiver extends BroadcastReceiver {
    private final UpdateStore<PositionDto> store;
    private final String locationKey;

    public LocationReceiver(UpdateStore<PositionDto> store) {
        // With this constructor the Location is read from the "location" extra.
        this(store, "location");
    }

    public LocationReceiver(UpdateStore<PositionDto> store, String locationKey) {
        this.store = store;
        this.locationKey = locationKey;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no user is authenticated the broadcast is dropped and nothing is queued.
        if (!AppData.getInstance(context).isAuthenticated()) {
            return;
        }
        Bundle extras = intent.getExtras();
        // If the key is absent, the cast yields null and the broadcast is ignored.
        Location loc =  (Location)extras.get(locationKey);
        if (loc != null) {
            // The distance is 0 when the sender supplied no "distance" extra.
            float distance = extras.getFloat("distance", 0f);
            PositionDto pos = new PositionDto();
            pos.setAccuracy(BigDecimal.valueOf(loc.getAccuracy()));
            pos.setLatitude(BigDecimal.valueOf(loc.getLatitude()));
            pos.setLongitude(BigDecimal.valueOf(loc.getLongitude()));
            // BigDecimal.valueOf throws NumberFormatException for NaN or infinite values, so such
            // a speed is stored as zero.
            try {
				pos.setSpeed(BigDecimal.valueOf(loc.getSpeed()));
			} catch (NumberFormatException e) {
				pos.setSpeed(BigDecimal.ZERO);
			}
            // The timestamp is when the broadcast arrived, not the fix time carried by the
            // Location.
            pos.setTime(new Date());
            pos.setDistance(BigDecimal.valueOf(distance));
            // Returns at once: the store appends and persists the record on a background task.
            store.enqueue(pos);
        }
    }
}
