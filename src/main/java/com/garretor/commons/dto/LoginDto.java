/*
 * Carries login request data as a BaseParamDTO: SIM and IMEI ids, a device string, a version
 * string and a position.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class LoginDto extends BaseParamDTO {

	private static final long serialVersionUID = 8102933743564614233L;
	private String device;
	private String idImei;
	private String idSim;
	private PositionDto position;
	private String version;	

	public LoginDto() {

	}

	/**
	 * Sets only the two ids, leaving device, version and position null. The explicit super() call
	 * behaves the same as the implicit one in the other constructors.
	 */
	public LoginDto(String idSim, String idImei) {
		super();
		this.idSim = idSim;
		this.idImei = idImei;
	}

	/**
	 * Takes the SIM id first and then the IMEI, matching the two-argument form. Position still
	 * stays null and must be set separately.
	 */
	public LoginDto(String idSim, String idImei, String device, String version) {
		this.idSim = idSim;
		this.idImei = idImei;
		this.device = device;
		this.version = version;
	}

	public String getDevice() {
		return device;
	}

	public String getIdImei() {
		return idImei;
	}

	public String getIdSim() {
		return idSim;
	}

	
	public PositionDto getPosition() {
		return position;
	}
	
	public String getVersion() {
		return version;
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
	
	public void setPosition(PositionDto position) {
		this.position = position;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
