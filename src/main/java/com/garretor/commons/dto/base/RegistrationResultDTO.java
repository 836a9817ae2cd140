/*
 * Carries a single nullable Long registration back to the caller alongside whatever BaseResultDTO
 * holds.
 */
package com.garretor.commons.dto.base;

public class RegistrationResultDTO extends BaseResultDTO {

	private static final long serialVersionUID = -2469975555353219534L;
	
	private Long registration;

	/**
	 * The no-argument constructor leaves registration null until setRegistration is called.
	 */
	public RegistrationResultDTO() {
	}

	public RegistrationResultDTO(Long registration) {
		super();
		this.registration = registration;
	}

	public Long getRegistration() {
		return registration;
	}

	public void setRegistration(Long registration) {
		this.registration = registration;
	}
}
