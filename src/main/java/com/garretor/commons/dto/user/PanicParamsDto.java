/*
 * Parameter object naming a user and two optional flags, antenna and gps; the one-argument
 * constructor fills only the user and leaves both flags null.
 */
package com.garretor.commons.dto.user;

import com.garretor.commons.dto.base.BaseParamDTO;

public class PanicParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = 1749211275862212924L;
	private Long user;
	/**
	 * Boxed Booleans, so null stays distinct from false.
	 */
	private Boolean antenna;
	private Boolean gps;

	public PanicParamsDto() {
		super();
	}
	
	public PanicParamsDto(Long user) {
		super();
		this.user = user;
	}

	public Boolean getAntenna() {
		return antenna;
	}

	public Boolean getGps() {
		return gps;
	}

	public Long getUser() {
		return user;
	}

	public void setAntenna(Boolean antenna) {
		this.antenna = antenna;
	}

	public void setGps(Boolean gps) {
		this.gps = gps;
	}

	public void setUser(Long user) {
		this.user = user;
	}

	
}
