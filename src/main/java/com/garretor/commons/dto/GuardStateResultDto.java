/*
 * Reports a state string together with the currently active route, as a BaseResultDTO result. Both
 * fields stay null until set.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class GuardStateResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 6879504151265784201L;
	private RouteDto activeRoute;
	private String state;

	public RouteDto getActiveRoute() {
		return activeRoute;
	}

	public String getState() {
		return state;
	}

	public void setActiveRoute(RouteDto activeRoute) {
		this.activeRoute = activeRoute;
	}

	public void setState(String state) {
		this.state = state;
	}
}
