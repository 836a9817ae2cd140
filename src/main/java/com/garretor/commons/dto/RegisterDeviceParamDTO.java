/*
 * Request parameters for registering a device: a device identifier, a free-text description and
 * the id of a guard login, each null until set.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class RegisterDeviceParamDTO extends BaseParamDTO {

	private static final long serialVersionUID = -8589167003725793861L;

	private String description;
	private String deviceId;	
	/**
	 * Boxed Long, so it stays null when never set instead of defaulting to 0.
	 */
	private Long guardLoginId;

	
	public String getDescription() {
		return description;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public Long getGuardLoginId() {
		return guardLoginId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setGuardLoginId(Long guardLoginId) {
		this.guardLoginId = guardLoginId;
	}

}
