/*
 * Carries one PropertyDto as a BaseParamDTO request parameter. The PropertyDto stays null until
 * setDto is called.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class PropertyParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -7134653152624428798L;
	private PropertyDto dto;

	public PropertyDto getDto() {
		return dto;
	}

	public void setDto(PropertyDto dto) {
		this.dto = dto;
	}
	
}
