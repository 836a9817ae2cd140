/*
 * Serializable record of one route run: a guard plus two more GuardDto entries named adminStart
 * and adminEnd, start and end dates, and the route's description as plain text. No relation
 * between the dates is checked, so endDate may be null or earlier than startDate.
 */
package com.garretor.commons.dto;

import java.io.Serializable;
import java.util.Date;

public class RouteHistoryDto implements Serializable {
	/**
	 * Fixed so serialized history records stay readable while the class changes.
	 */
	private static final long serialVersionUID = -5367495301387269860L;
	private GuardDto adminEnd;
	private GuardDto adminStart;
	private Date endDate;
	private GuardDto guard;
	/**
	 * A String copy of the description rather than a RouteDto reference.
	 */
	private String routeDescription;
	private Date startDate;

	public GuardDto getAdminEnd() {
		return adminEnd;
	}

	public GuardDto getAdminStart() {
		return adminStart;
	}

	public Date getEndDate() {
		return endDate;
	}

	public GuardDto getGuard() {
		return guard;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setAdminEnd(GuardDto adminEnd) {
		this.adminEnd = adminEnd;
	}

	public void setAdminStart(GuardDto adminStart) {
		this.adminStart = adminStart;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setGuard(GuardDto guard) {
		this.guard = guard;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
