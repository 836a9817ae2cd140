/*
 * Result object describing one checkpoint timeout: the alarm id, a start and end time, the route,
 * the guard, a last and a next CheckPointDto and a list of positions. It extends BaseResultDTO, so
 * it can be returned on its own, and it is also nested inside CheckPointTimeoutResultDto. Every
 * field is a nullable reference set only through its setter.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.CheckPointDto;
import com.garretor.commons.dto.GuardDto;
import com.garretor.commons.dto.PositionDto;
import com.garretor.commons.dto.RouteDto;
import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.Date;
import java.util.List;

public class CheckPointTimeoutDto extends BaseResultDTO {
	
	private static final long serialVersionUID = 441882932002886037L;
	private Long alarmId;
	private Date startTime;
	/**
	 * Nothing here requires endTime to fall after startTime.
	 */
	private Date endTime;
	private RouteDto route;
	private CheckPointDto lastCheckPoint;
	private CheckPointDto nextCheckPoint;
	private GuardDto guard;
	/**
	 * The list reference is kept as passed, so later changes to the caller's list show through
	 * getPositions.
	 */
	private List<PositionDto> positions;

	public Long getAlarmId() {
		return alarmId;
	}

	public Date getEndTime() {
		return endTime;
	}

	public GuardDto getGuard() {
		return guard;
	}

	public CheckPointDto getLastCheckPoint() {
		return lastCheckPoint;
	}

	public CheckPointDto getNextCheckPoint() {
		return nextCheckPoint;
	}

	public List<PositionDto> getPositions() {
		return positions;
	}

	public RouteDto getRoute() {
		return route;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setAlarmId(Long alarmId) {
		this.alarmId = alarmId;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setGuard(GuardDto guard) {
		this.guard = guard;
	}

	public void setLastCheckPoint(CheckPointDto lastCheckPoint) {
		this.lastCheckPoint = lastCheckPoint;
	}

	public void setNextCheckPoint(CheckPointDto nextCheckPoint) {
		this.nextCheckPoint = nextCheckPoint;
	}

	public void setPositions(List<PositionDto> positions) {
		this.positions = positions;
	}

	public void setRoute(RouteDto route) {
		this.route = route;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
}
