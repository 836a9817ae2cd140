/*
 * Returns the details of one registered device by wrapping a single RegisteredDeviceDto, which
 * stays null until setDevice is called.
 */
package com.garretor.commons.dto.device;

import com.garretor.commons.dto.RegisteredDeviceDto;
import com.garretor.commons.dto.base.BaseResultDTO;

public class DeviceDetailsResultDto extends BaseResultDTO{

	private static final long serialVersionUID = 8380900931089170498L;
	
	private RegisteredDeviceDto device;

	public RegisteredDeviceDto getDevice() {
		return device;
	}

	public void setDevice(RegisteredDeviceDto device) {
		this.device = device;
	}

}
