/*
 * Wraps a list of IdValueDto pairs as a BaseResultDTO result.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

public class IdValueListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 1061954969604760500L;
	private List<IdValueDto> idValueList;
	
	/**
	 * Starts with an empty list, so getIdValueList returns a usable list unless null is set later.
	 */
	public IdValueListResultDto() {
		idValueList = new ArrayList<IdValueDto>();
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, and a null argument leaves the list null.
	 */
	public IdValueListResultDto(List<IdValueDto> idValueList) {
		this.idValueList = idValueList;
	}

	public List<IdValueDto> getIdValueList() {
		return idValueList;
	}

	public void setIdValueList(List<IdValueDto> idValueList) {
		this.idValueList = idValueList;
	}
	
	
}
