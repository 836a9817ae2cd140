/*
 * Carries per-guard indicator rows plus summary figures for the whole set, as a result object
 * built on BaseResultDTO. Every value is stored and returned exactly as given. The class computes
 * none of the totals or averages, so whoever fills it must keep them consistent with the rows in
 * indicators.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.math.BigDecimal;
import java.util.List;

public class GuardIndicatorsListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 3005077395953024611L;
	/**
	 * averageHours is a BigDecimal while totalHours is an Integer, so the average can keep a
	 * fraction but the total is always a whole number.
	 */
	private BigDecimal averageHours;
	/**
	 * Stored by reference with no copy and no lazy creation, so getIndicators returns null until
	 * setIndicators is called.
	 */
	private List<GuardIndicatorsResultDto> indicators;
	private Integer totalAssignedRoutes;
	private BigDecimal totalAverageSpeed;
	private BigDecimal totalDistance;
	private Integer totalGuards;
	private Integer totalHours;

	
	public BigDecimal getAverageHours() {
		return averageHours;
	}

	
	public List<GuardIndicatorsResultDto> getIndicators() {
		return indicators;
	}

	
	public Integer getTotalAssignedRoutes() {
		return totalAssignedRoutes;
	}

	
	public BigDecimal getTotalAverageSpeed() {
		return totalAverageSpeed;
	}

	
	public BigDecimal getTotalDistance() {
		return totalDistance;
	}

	
	public Integer getTotalGuards() {
		return totalGuards;
	}

	
	public Integer getTotalHours() {
		return totalHours;
	}

	
	public void setAverageHours(BigDecimal averageHours) {
		this.averageHours = averageHours;
	}

	
	public void setIndicators(List<GuardIndicatorsResultDto> indicators) {
		this.indicators = indicators;
	}

	
	public void setTotalAssignedRoutes(Integer totalAssignedRoutes) {
		this.totalAssignedRoutes = totalAssignedRoutes;
	}

	
	public void setTotalAverageSpeed(BigDecimal totalAverageSpeed) {
		this.totalAverageSpeed = totalAverageSpeed;
	}

	
	public void setTotalDistance(BigDecimal totalDistance) {
		this.totalDistance = totalDistance;
	}

	
	public void setTotalGuards(Integer totalGuards) {
		this.totalGuards = totalGuards;
	}

	
	public void setTotalHours(Integer totalHours) {
		this.totalHours = totalHours;
	}

}
