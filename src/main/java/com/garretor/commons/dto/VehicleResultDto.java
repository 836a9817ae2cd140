/*
 * Result wrapper carrying one VehicleDto, null until setVehicle is called.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class VehicleResultDto extends BaseResultDTO{
	
	private static final long serialVersionUID = 4651075606691874600L;
	private VehicleDto vehicle;

	public VehicleDto getVehicle() {
		return vehicle;
	}

	public void setVehicle(VehicleDto vehicle) {
		this.vehicle = vehicle;
	}
	
}
