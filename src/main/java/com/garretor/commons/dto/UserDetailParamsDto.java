/*
 * Request parameters pairing a UserDto with a client id held in the field named client.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class UserDetailParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = 1061954969604760500L;
	/**
	 * Boxed Long, null until set.
	 */
	private Long client;	
	private UserDto user;
	
	public Long getClient() {
		return client;
	}

	public UserDto getUser() {
		return user;
	}

	public void setClient(Long client) {
		this.client = client;
	}
	
	public void setUser(UserDto user) {
		this.user = user;
	}

}
