/*
 * Tests AlarmFactory.newAlarm, which maps a patrol mode and an alarm type to an alarm model, and a
 * checkpoint-timeout alarm's round trip. One test covers the classes returned, pairs with no model
 * (null) and null arguments (IllegalArgumentException). The other sets a checkpoint and a guard id
 * on one alarm, rebuilds a second from its source type, type, description and source alone, and
 * checks both entities come back.
 */
package com.lansavik.model.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lansavik.model.alarm.guard.CheckpointTimeoutAlarm;
import com.lansavik.model.alarm.guard.SpeedLimitAlarm;
import com.lansavik.model.alarm.panic.PanicDeviceUpdateTimeoutAlarm;
import com.lansavik.model.alarm.visit.VisitDeviceUpdateTimeoutAlarm;

import org.junit.Test;

import app.domain.entity.Checkpoint;
import app.enums.AlarmType;
import app.enums.PatrolMode;

/** The alarm models that callers make with AlarmFactory. */
public class AlarmFactoryTest {

    @Test
    public void factoryGivesTheModelOfEachModeAndType() {
        assertEquals(SpeedLimitAlarm.class, AlarmFactory.newAlarm(PatrolMode.GUARD, AlarmType.SPEED_LIMIT).getClass());
        assertEquals(PanicDeviceUpdateTimeoutAlarm.class,
                AlarmFactory.newAlarm(PatrolMode.PANIC, AlarmType.DEVICE_UPDATE_TIMEOUT).getClass());
        // A pair with no model gives null, not an exception.
        assertNull(AlarmFactory.newAlarm(PatrolMode.PANIC, AlarmType.NO_GPS));
        assertEquals(VisitDeviceUpdateTimeoutAlarm.class,
                AlarmFactory.newAlarm(PatrolMode.VISIT, AlarmType.DEVICE_UPDATE_TIMEOUT).getClass());
        assertNull(AlarmFactory.newAlarm(PatrolMode.VISIT, AlarmType.BATTERY));
        // A null mode or a null type is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AlarmFactory.newAlarm(null, AlarmType.BATTERY));
        assertThrows(IllegalArgumentException.class, () -> AlarmFactory.newAlarm(PatrolMode.GUARD, null));
    }

    @Test
    public void modelsCarryTheirEntities() {
        CheckpointTimeoutAlarm sent = AlarmFactory.newAlarm(PatrolMode.GUARD, AlarmType.CHECKPOINT_TIMEOUT);
        Checkpoint checkpoint = new Checkpoint();
        checkpoint.setId(42L);
        sent.setCheckpoint(checkpoint);
        sent.setSource(7L);
        // The description holds the checkpoint as JSON with only its id, 42.
        assertEquals("{\"checkpoint\":42}", sent.getDescription());

        // The second alarm is chosen from the first's strings: its source type names the patrol
        // mode, its type the alarm type.
        CheckpointTimeoutAlarm stored = AlarmFactory.newAlarm(PatrolMode.valueOf(sent.getSourceType()),
                AlarmType.valueOf(sent.getType()));
        stored.setDescription(sent.getDescription());
        stored.setSource(sent.getSource());
        // Description and source alone bring back the checkpoint with id 42 and the guard with id
        // 7.
        assertEquals(42L, (long) stored.getCheckpoint().getId());
        assertEquals(7L, (long) stored.getGuard().getId());
    }
}
