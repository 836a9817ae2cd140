/*
 * Result object pairing a visit id with a list of GuestDeviceDto entries; both are nullable
 * references stored exactly as passed to the setters.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;

public class VisitStartResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -5097038177261315167L;
	private List<GuestDeviceDto> devices;
	private Long visit;

	public List<GuestDeviceDto> getDevices() {
		return devices;
	}

	public Long getVisit() {
		return visit;
	}

	public void setDevices(List<GuestDeviceDto> devices) {
		this.devices = devices;
	}

	public void setVisit(Long visit) {
		this.visit = visit;
	}
}
