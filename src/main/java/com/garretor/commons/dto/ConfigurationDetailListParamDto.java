/*
 * Parameter object carrying a client id together with a list of ConfigurationDto entries.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.List;

public class ConfigurationDetailListParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -1176784773149221859L;

	private Long clientId;

	private List<ConfigurationDto> configurationDtoList;

	/**
	 * Leaves both fields null until the setters fill them.
	 */
	public ConfigurationDetailListParamDto() {
	}

	/**
	 * Stores the given list reference as is, so later changes to that list show through this
	 * object.
	 */
	public ConfigurationDetailListParamDto(final Long clientId, final List<ConfigurationDto> configurationDtoList) {
		this.clientId = clientId;
		this.configurationDtoList = configurationDtoList;
	}

	public Long getClientId() {
		return clientId;
	}

	public List<ConfigurationDto> getConfigurationDtoList() {
		return configurationDtoList;
	}

	public void setClientId(final Long clientId) {
		this.clientId = clientId;
	}

	public void setConfigurationDtoList(final List<ConfigurationDto> configurationDtoList) {
		this.configurationDtoList = configurationDtoList;
	}

}
