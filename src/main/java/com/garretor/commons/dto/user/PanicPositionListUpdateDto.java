/*
 * Parameter object carrying a user id, a time and a list of positions; unlike the visit variant it
 * keys on a nullable Long user instead of a primitive visit id.
 */
package com.garretor.commons.dto.user;

import com.garretor.commons.dto.PositionDto;
import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PanicPositionListUpdateDto extends BaseParamDTO {

	private static final long serialVersionUID = -6618054818669345491L;
	private Long user;
	/**
	 * Empty by default; setPositions keeps the given list reference.
	 */
	private List<PositionDto> positions = new ArrayList<PositionDto>();
	private Date time;

	public List<PositionDto> getPositions() {
		return positions;
	}

	public Date getTime() {
		return time;
	}

	public Long getUser() {
		return user;
	}

	public void setPositions(List<PositionDto> positions) {
		this.positions = positions;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setUser(Long user) {
		this.user = user;
	}

	
}
