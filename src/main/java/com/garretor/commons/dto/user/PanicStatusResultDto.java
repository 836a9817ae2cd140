/*
 * Result object reporting a panic's state, with its client and panic ids and an optional
 * resolution type and description.
 */
package com.garretor.commons.dto.user;

import com.garretor.commons.dto.base.BaseResultDTO;

public class PanicStatusResultDto extends BaseResultDTO {

	/**
	 * Two named values for state; setState does not enforce them, so any string or null can be
	 * stored.
	 */
	public static final String STATE_ACTIVE = "ACTIVE";
	public static final String STATE_RESOLVED = "RESOLVED";
	
	private static final long serialVersionUID = 1968795860554987787L;
	private String state;
	private Long clientId;
	private Long panicId;
	/**
	 * The resolution fields are plain strings with no tie to state here; setting state does not
	 * clear them.
	 */
	private String resolutionType;
	private String resolutionDescription;
	

	public Long getClientId() {
		return clientId;
	}
	public Long getPanicId() {
		return panicId;
	}
	public String getResolutionDescription() {
		return resolutionDescription;
	}
	public String getResolutionType() {
		return resolutionType;
	}
	public String getState() {
		return state;
	}
	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}
	public void setPanicId(Long panicId) {
		this.panicId = panicId;
	}
	public void setResolutionDescription(String resolutionDescription) {
		this.resolutionDescription = resolutionDescription;
	}
	public void setResolutionType(String resolutionType) {
		this.resolutionType = resolutionType;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	
}
