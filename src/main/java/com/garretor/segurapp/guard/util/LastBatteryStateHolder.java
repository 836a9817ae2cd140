package com.garretor.segurapp.guard.util;

import com.garretor.commons.dto.device.BatteryStateParmDto;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared set of battery states. A state equal to one already held is not added again.
 */
public class LastBatteryStateHolder {

    private static LastBatteryStateHolder instance = null;
    private Set<BatteryStateParmDto> batteryStateSet;

    // Private constructor to prevent instantiation
    private LastBatteryStateHolder() {
        batteryStateSet = new HashSet<>();
    }

    // Method to get the singleton instance
    public static synchronized LastBatteryStateHolder getInstance() {
        if (instance == null) {
            instance = new LastBatteryStateHolder();
        }
        return instance;
    }

    // Method to reset the singleton instance
    public static synchronized void resetInstance() {
        // Replaces the holder. Sets obtained earlier keep their old contents and no longer receive
        // additions.
        instance = new LastBatteryStateHolder();
    }

    // Method to add a BatteryStateParmDto to the Set
    public boolean addBatteryState(BatteryStateParmDto batteryState) {
        // Returns false when an equal state is already held.
        return batteryStateSet.add(batteryState);
    }

    // Method to get the Set of BatteryStateParmDto
    public Set<BatteryStateParmDto> getBatteryStateSet() {
        // The live set is returned, so changes made through it affect the holder.
        return batteryStateSet;
    }
}
