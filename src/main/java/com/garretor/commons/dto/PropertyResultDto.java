/*
 * Result wrapper that carries one PropertyDto alongside whatever BaseResultDTO provides.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class PropertyResultDto extends BaseResultDTO{

	private static final long serialVersionUID = 5912381794943386401L;
	private PropertyDto propertyDto;

    public PropertyResultDto() {
		super();
		// Starts with an empty PropertyDto so callers can read or fill it without a null check,
		// until setPropertyDto replaces it.
		this.propertyDto = new PropertyDto();
	}

	public PropertyDto getPropertyDto() {
		return propertyDto;
	}

	public void setPropertyDto(PropertyDto propertyDto) {
		this.propertyDto = propertyDto;

    }
    
}
