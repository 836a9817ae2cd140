/*
 * Query parameters for route history: a date range plus guard, client and route ids, each boxed so
 * unset criteria stay null.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class RouteHistoryParamDto extends BaseParamDTO {
	private static final long serialVersionUID = -5996879223653046072L;
	/**
	 * No ordering against startDate is enforced here.
	 */
	private Date endDate;
	private Long guardId;
	private Long idClient;
	private Long routeId;
	private Date startDate;

	/**
	 * Sets nothing beyond the superclass; every criterion starts null.
	 */
	public RouteHistoryParamDto() {
		super();
	}

	public Date getEndDate() {
		return endDate;
	}

	public Long getGuardId() {
		return guardId;
	}

	public Long getIdClient() {
		return idClient;
	}

	public Long getRouteId() {
		return routeId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setGuardId(Long guardId) {
		this.guardId = guardId;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public void setRouteId(Long routeId) {
		this.routeId = routeId;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
