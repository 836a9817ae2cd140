/*
 * Returns one GuestDeviceDto as a BaseResultDTO result.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class GuestDeviceResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 3005077395953024611L;
	/**
	 * The field is package-private, so code in this package can reach it directly as well as
	 * through the accessors.
	 */
	GuestDeviceDto guestDeviceDto;

	public GuestDeviceDto getGuestDeviceDto() {
		return guestDeviceDto;
	}
	public void setGuestDeviceDto(GuestDeviceDto guestDeviceDto) {
		this.guestDeviceDto = guestDeviceDto;
	}	
}
