/*
 * Holds criteria for selecting positions: a date range, one id, and minimum, maximum and offset
 * counts. Only minPositions has a default (0); the other fields stay null until set.
 */
package com.garretor.commons.dto.position;

import java.util.Date;

public class PositionFilterDto {

	private Date startDate;
	private Date endDate;
	private Long id;
	private Integer minPositions = 0;
	private Integer maxPositions;
	private Integer offset;

	public Date getEndDate() {
		return endDate;
	}
	public Long getId() {
		return id;
	}
	public Integer getMaxPositions() {
		return maxPositions;
	}
	public Integer getMinPositions() {
		return minPositions;
	}
	public Integer getOffset() {
		return offset;
	}
	public Date getStartDate() {
		return startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setMaxPositions(Integer maxPositions) {
		this.maxPositions = maxPositions;
	}
	/**
	 * Takes a primitive int, so a null can never be stored back once the field is set; passing a
	 * null Integer variable here throws NullPointerException on unboxing.
	 */
	public void setMinPositions(int minPositions) {
		this.minPositions = minPositions;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
