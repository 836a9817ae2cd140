/*
 * Parameter object naming one configuration entry for an app id and a client id: a single
 * ConfigurationDto alongside the two keys. Only the default constructor exists, so every field
 * stays null until its setter runs.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class ConfigurationDetailParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -2426915337311040341L;

	private String appId;

	private Long clientId;

	private ConfigurationDto configurationDto;

	public String getAppId() {
		return appId;
	}

	public Long getClientId() {
		return clientId;
	}

	public ConfigurationDto getConfigurationDto() {
		return configurationDto;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public void setClientId(final Long clientId) {
		this.clientId = clientId;
	}

	public void setConfigurationDto(final ConfigurationDto configurationDto) {
		this.configurationDto = configurationDto;
	}

}
