/*
 * Plain holder for a guest device's id, device id, description and state. It extends no base
 * class, is not declared Serializable and keeps identity equality, so two instances with equal ids
 * are not equal.
 */
package com.garretor.commons.dto;

public class GuestDeviceDto {
	private String deviceDescription;
	private Long id;
	private Long idDevice;
	private Integer state;

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public Long getId() {
		return id;
	}
	
	public Long getIdDevice() {
		return idDevice;
	}

	public Integer getState() {
		return state;
	}
	
	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setIdDevice(Long idDevice) {
		this.idDevice = idDevice;
	}

	public void setState(Integer state) {
		this.state = state;
	}
}
