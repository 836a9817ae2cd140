/*
 * Holds an app id and a client id as nullable objects with plain accessors; nothing is checked or
 * defaulted.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

/**
 * Filter used to retrieve configuration
 */
public class ConfigurationFilterDto extends BaseParamDTO {

	private static final long serialVersionUID = -6183272334683206495L;

	private String appId;

	private Long clientId;

	public String getAppId() {
		return appId;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public void setClientId(final Long clientId) {
		this.clientId = clientId;
	}

}
