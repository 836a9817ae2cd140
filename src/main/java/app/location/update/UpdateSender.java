/*
 * Transport for updates: send delivers per-user position and alarm lists, and the keep-alive timer
 * calls sendPending.
 */
package app.location.update;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.PositionDto;

import java.util.List;
import java.util.Map;

/**
 * In charge of sending updates.
 */
public interface UpdateSender {
    public SendResult sendPending();
	public SendResult send(Map<Long, List<PositionDto>> positions, Map<Long, List<AlarmDto>> alarms);

}
