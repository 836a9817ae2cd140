/*
 * Holds one guard's indicator figures: assigned routes, average and maximum speed, hours worked,
 * route alarms and total distance. Equality and hashing depend only on the guard reference. Two
 * rows for the same guard are therefore equal whatever their figures, and a HashSet keeps only one
 * of them.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.math.BigDecimal;

public class GuardIndicatorsResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 3005077395953024611L;
	private Integer assignedRoutes;
	private BigDecimal averageSpeed;
	private GuardDto guard;
	private Integer hoursWorked;
	private BigDecimal maximumSpeed;
	private Integer routeAlarms;
	private BigDecimal totalDistance;

	
	/**
	 * Uses an exact class match rather than instanceof, so a subclass instance never equals this
	 * one. Only guard is compared, and two null guards count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (GuardIndicatorsResultDto.class != obj.getClass()) {
			return false;
		}
		GuardIndicatorsResultDto other = (GuardIndicatorsResultDto) obj;
		if (guard == null) {
			if (other.guard != null) {
				return false;
			}
		} else if (!guard.equals(other.guard)) {
			return false;
		}
		return true;
	}

	public Integer getAssignedRoutes() {
		return assignedRoutes;
	}

	public BigDecimal getAverageSpeed() {
		return averageSpeed;
	}

	public GuardDto getGuard() {
		return guard;
	}

	public Integer getHoursWorked() {
		return hoursWorked;
	}

	public BigDecimal getMaximumSpeed() {
		return maximumSpeed;
	}

	public Integer getRouteAlarms() {
		return routeAlarms;
	}

	public BigDecimal getTotalDistance() {
		return totalDistance;
	}

	
	/**
	 * Matches equals by hashing only guard. A null guard gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((guard == null) ? 0 : guard.hashCode());
		return result;
	}

	public void setAssignedRoutes(Integer assignedRoutes) {
		this.assignedRoutes = assignedRoutes;
	}

	public void setAverageSpeed(BigDecimal averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public void setGuard(GuardDto guard) {
		this.guard = guard;
	}

	public void setHoursWorked(Integer hoursWorked) {
		this.hoursWorked = hoursWorked;
	}

	public void setMaximumSpeed(BigDecimal maximumSpeed) {
		this.maximumSpeed = maximumSpeed;
	}

	public void setRouteAlarms(Integer routeAlarms) {
		this.routeAlarms = routeAlarms;
	}

	public void setTotalDistance(BigDecimal totalDistance) {
		this.totalDistance = totalDistance;
	}

}
