/*
 * Id and string value of one configuration entry; unlike the other DTOs here it does not implement
 * Serializable.
 */
package com.garretor.commons.dto;

public class ConfigurationDto {

	private Long configurationId;

	private String value;

	public ConfigurationDto() {
	}

	public ConfigurationDto(final Long configurationId, final String value) {
		this.configurationId = configurationId;
		this.value = value;
	}

	public Long getConfigurationId() {
		return configurationId;
	}

	public String getValue() {
		return value;
	}

	public void setConfigurationId(final Long configurationId) {
		this.configurationId = configurationId;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Id 7 with value "on" gives "7 - on"; null parts print as "null".
		return String.format("%s - %s", this.configurationId, this.value);
	}

}
