/*
 * Carries a device record as a result object: device and visit ids, two descriptions and an
 * integer state, all boxed so any of them may be null; it only stores what its setters are given.
 */
package com.garretor.commons.dto.supplier;

import com.garretor.commons.dto.base.BaseResultDTO;

public class DeviceInfoResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 2978376371978648643L;
	private String clientDescription;
	private String description;
	private Long idDevice;
	private Long idVisit;
	/**
	 * State is a bare Integer with no defined or checked values here, so any number or null passes
	 * through.
	 */
	private Integer state;

	
	public String getClientDescription() {
		return clientDescription;
	}
	public String getDescription() {
		return description;
	}
	public Long getIdDevice() {
		return idDevice;
	}
	public Long getIdVisit() {
		return idVisit;
	}
	public Integer getState() {
		return state;
	}
	public void setClientDescription(String clientDescription) {
		this.clientDescription = clientDescription;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIdDevice(Long idDevice) {
		this.idDevice = idDevice;
	}
	public void setIdVisit(Long idVisit) {
		this.idVisit = idVisit;
	}
	public void setState(Integer state) {
		this.state = state;
	}

}
