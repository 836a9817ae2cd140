/*
 * Guard alarm for a checkpoint timeout that stores its checkpoint as the JSON description
 * {"checkpoint": id}; reading it back rebuilds a Checkpoint that holds only that id.
 */
package com.lansavik.model.alarm.guard;

import com.lansavik.model.alarm.Alarm;

import app.enums.AlarmType;
import app.domain.entity.Checkpoint;

import java.util.HashMap;
import java.util.Map;

public class CheckpointTimeoutAlarm extends GuardAlarm {

	private static final long serialVersionUID = -7315154343005986788L;

	private Checkpoint checkpoint;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.CHECKPOINT_TIMEOUT;
	}

	public Checkpoint getCheckpoint() {
		return checkpoint;
	}

	@Override
	public String getDescription() {
		// A checkpoint must be set first, because getCheckpoint().getId() runs before the try and
		// is not guarded.
		final Map<String, Object> map = new HashMap<>();
		map.put("checkpoint", getCheckpoint().getId());
		try {
			return Alarm.toJsonDescription(map);
		} catch (final Exception ex) {
			return null;
		}
	}

	public void setCheckpoint(final Checkpoint checkpoint) {
		this.checkpoint = checkpoint;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setDescription(final String description) {
		Map json;
		try {
			json = Alarm.parseJSONDescription(description);
		} catch (final Exception e) {
			return;
		}
		final Long checkpointId = Long.valueOf(json.get("checkpoint").toString());
		final Checkpoint c = new Checkpoint();
		c.setId(checkpointId);
		setCheckpoint(c);
	}

}
