/*
 * Carries one GuestDeviceDto as a BaseParamDTO request parameter.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class GuestDeviceParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 5429493424375841233L;
	
	/**
	 * The field is package-private, so classes in this package can read or set it without the
	 * accessors.
	 */
	GuestDeviceDto guestDevice;
	
	public GuestDeviceDto getGuestDevice() {
		return guestDevice;
	}

	public void setGuestDevice(GuestDeviceDto guestDevice) {
		this.guestDevice = guestDevice;
	}


}
