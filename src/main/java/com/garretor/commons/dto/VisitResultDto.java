/*
 * Result object that carries one VisitDto on top of whatever BaseResultDTO holds; the field stays
 * null until setVisitDto is called.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class VisitResultDto extends BaseResultDTO {
	
	private static final long serialVersionUID = -2274228024751441649L;
	
	private VisitDto visitDto;

	public VisitDto getVisitDto() {
		return visitDto;
	}

	public void setVisitDto(VisitDto visitDto) {
		this.visitDto = visitDto;
	}
}
