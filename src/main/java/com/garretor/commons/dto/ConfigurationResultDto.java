/*
 * Result wrapper holding one ConfigurationDto; the field starts null and is returned as stored, so
 * callers must handle a missing entry.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class ConfigurationResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -966522362573486094L;

	private ConfigurationDto configurationDto;

	public ConfigurationDto getConfigurationDto() {
		return configurationDto;
	}

	public void setConfigurationDto(final ConfigurationDto configurationDto) {
		this.configurationDto = configurationDto;
	}

}
