/*
 * Wraps a list of PropertyDto entries as a BaseResultDTO result.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

public class PropertyListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 7835169542417434274L;
	
	private List<PropertyDto> propertyList;

	/**
	 * Starts with an empty list, so the getter returns a list callers can add to unless
	 * setPropertyList(null) is called.
	 */
	public PropertyListResultDto() {
		this.propertyList = new ArrayList<PropertyDto>();
	}

	public List<PropertyDto> getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List<PropertyDto> propertyList) {
		this.propertyList = propertyList;
	}


	
	
}
