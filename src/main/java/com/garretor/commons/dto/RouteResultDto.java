/*
 * Result wrapper carrying a single RouteDto; unlike RouteParamDto it leaves routeDto null until
 * setRouteDto is called.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class RouteResultDto extends BaseResultDTO {
	private static final long serialVersionUID = 7169506759307836740L;
	private RouteDto routeDto;

	public RouteDto getRouteDto() {
		return routeDto;
	}

	public void setRouteDto(RouteDto routeDto) {
		this.routeDto = routeDto;

	}

}
