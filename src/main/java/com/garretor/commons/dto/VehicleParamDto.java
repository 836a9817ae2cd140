/*
 * Request wrapper carrying one VehicleDto; the no-argument constructor leaves it null and the
 * other stores the given reference.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class VehicleParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 3393318564227446263L;

	private VehicleDto vehicle;

	public VehicleParamDto() {
		super();
	}

	public VehicleParamDto(VehicleDto vehicle) {
		super();
		this.vehicle = vehicle;
	}

	public VehicleDto getVehicle() {
		return vehicle;
	}

	public void setVehicle(VehicleDto vehicle) {
		this.vehicle = vehicle;
	}

}
