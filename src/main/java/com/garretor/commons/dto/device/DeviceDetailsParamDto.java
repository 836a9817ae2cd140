package com.garretor.commons.dto.device;

import com.garretor.commons.dto.base.BaseParamDTO;

/**
 * Asks for the details of the device with the given id.
 */
public class DeviceDetailsParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -3705111212615488951L;

	private String deviceId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
