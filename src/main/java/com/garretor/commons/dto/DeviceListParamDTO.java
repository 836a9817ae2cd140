/*
 * Parameter object carrying a client as a nullable Integer, with a plain getter and setter.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class DeviceListParamDTO extends BaseParamDTO {

	private static final long serialVersionUID = -1551050594109626415L;

	private Integer client;

	public Integer getClient() {
		return client;
	}

	public void setClient(final Integer client) {
		this.client = client;
	}

}
