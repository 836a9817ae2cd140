package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The application configuration as a list of id/value pairs.
 */
public class ConfigurationListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -324250076292777973L;

	private List<ConfigurationDto> configurationDtoList;

	/**
	 * Starts with an empty list, so a reply without the list reads as no configuration.
	 */
	public ConfigurationListResultDto() {
		this.configurationDtoList = new ArrayList<ConfigurationDto>();
	}

	public List<ConfigurationDto> getConfigurationDtoList() {
		return configurationDtoList;
	}

}
