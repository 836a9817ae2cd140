/*
 * Result wrapper holding a list of visits plus a list-level alarmActive flag.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

public class VisitListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -997402554969585450L;
	/**
	 * Separate from each VisitDto's own alarmActive; nothing here derives it from the visits.
	 */
	private boolean alarmActive;
	private List<VisitDto> visits;

	public VisitListResultDto() {
		super();
		// Starts empty so callers can add visits directly; setVisits replaces the reference.
		this.visits = new ArrayList<VisitDto>();
	}

	public List<VisitDto> getVisits() {
		return visits;
	}

	public boolean isAlarmActive() {
		return alarmActive;
	}

	public void setAlarmActive(boolean alarmActive) {
		this.alarmActive = alarmActive;
	}

	public void setVisits(List<VisitDto> visits) {
		this.visits = visits;
	}

}
