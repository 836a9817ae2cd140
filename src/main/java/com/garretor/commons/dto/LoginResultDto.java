/*
 * Returns the outcome of a login as a BaseResultDTO result: client, device and record ids plus a
 * login flag.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class LoginResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -1932262509451351863L;
	private Long client;
	private Long device;
	private Long id;
	private boolean login;
	
	public Long getClient() {
		return client;
	}

	public Long getDevice() {
		return device;
	}

	public Long getId() {
		return id;
	}
	
	
	
	/**
	 * Uses the get prefix for a primitive boolean, which JavaBeans rules accept as well as is. The
	 * flag is false until setLogin(true) is called.
	 */
	public boolean getLogin() {
		return login;
	}

	public void setClient(Long client) {
		this.client = client;
	}

	public void setDevice(Long device) {
		this.device = device;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}

}
