/*
 * Request wrapper pairing a RouteDto with a client id.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class RouteParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 5942682800339492204L;
	private Long idClient;
	private RouteDto routeDto;

	public RouteParamDto() {
		super();
		// Pre-creates an empty route so callers can fill its fields directly.
		this.routeDto = new RouteDto();
	}

	public RouteParamDto(RouteDto routeDto) {
		super();
		// Keeps the given reference as is, including null.
		this.routeDto = routeDto;
	}

	public Long getIdClient() {
		return idClient;
	}

	public RouteDto getRouteDto() {
		return routeDto;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;

	}

	public void setRouteDto(RouteDto routeDto) {
		this.routeDto = routeDto;

	}

}
