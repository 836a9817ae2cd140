package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * A device as registered on the server. The app sends it to register with a code and reads it back
 * in the device details.
 */
public class RegisteredDeviceDto implements Serializable {

	private static final long serialVersionUID = -5865636293868754782L;

	private String code;
	private String description;
	private String device;
	private Long idAccount;
	private Long idClient;
	private String idImei;
	private String idSim;
	private String type;

	public String getDescription() {
		return description;
	}

	public Long getIdAccount() {
		return idAccount;
	}

	public Long getIdClient() {
		return idClient;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setIdImei(String idImei) {
		this.idImei = idImei;
	}

	public void setIdSim(String idSim) {
		this.idSim = idSim;
	}

	public void setType(String type) {
		this.type = type;
	}

}
