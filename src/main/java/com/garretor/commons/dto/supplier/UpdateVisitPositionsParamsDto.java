/*
 * Parameter object that pairs a visit id with a list of positions and a time, and validates none
 * of them.
 */
package com.garretor.commons.dto.supplier;

import com.garretor.commons.dto.PositionDto;
import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateVisitPositionsParamsDto extends BaseParamDTO {
	
	private static final long serialVersionUID = 3502354322094518376L;
	/**
	 * Starts as an empty list, so getPositions is never null unless setPositions is given null;
	 * the setter keeps the caller's list reference.
	 */
	private List<PositionDto> positions = new ArrayList<PositionDto>();
	private Date time;
	/**
	 * A primitive long, so an unset visit reads as 0 rather than null.
	 */
	private long visit;

	public List<PositionDto> getPositions() {
		return positions;
	}

	
	public Date getTime() {
		return time;
	}


	public long getVisit() {
		return visit;
	}


	public void setPositions(List<PositionDto> positions) {
		this.positions = positions;
	}

	
	public void setTime(Date time) {
		this.time = time;
	}


	public void setVisit(long visit) {
		this.visit = visit;
	}
	
	
}
