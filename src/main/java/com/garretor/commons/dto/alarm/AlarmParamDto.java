/*
 * Parameter object naming an alarm source by id and type, built either empty and filled through
 * setters or in one step with the two-argument constructor.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseParamDTO;

public class AlarmParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 7214209024142220842L;
	private Long source;
	private String sourceType;
	
	/**
	 * Default constructor
	 */
	public AlarmParamDto() {
		super();
	}

	/**
	 * Create a AlarmParamDto with parameters
	 * 
	 * @param source
	 * @param sourceType
	 */
	public AlarmParamDto(Long source, String sourceType) {
		super();
		// No checks are made here, so null for either argument is stored as is.
		this.source = source;
		this.sourceType = sourceType;
	}

	public Long getSource() {
		return source;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSource(Long source) {
		this.source = source;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	
}
