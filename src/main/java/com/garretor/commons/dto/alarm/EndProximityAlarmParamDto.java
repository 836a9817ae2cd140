/*
 * Parameter object naming a pair of guards by id; equality and hashing use just these two fields.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseParamDTO;

public class EndProximityAlarmParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 6146072787361998027L;
	private Long guardId;
	private Long otherGuardId;

	/**
	 * Default constructor
	 */
	public EndProximityAlarmParamDto() {
		super();
	}

	/**
	 * Create a EndProximityAlarmParamDto with parameters
	 * 
	 * @param guardId
	 * @param otherGuardId
	 */
	public EndProximityAlarmParamDto(Long guardId, Long otherGuardId) {
		super();
		this.guardId = guardId;
		this.otherGuardId = otherGuardId;
	}

	/**
	 * Equal only when the classes match exactly, so a subclass instance never equals this one, and
	 * both ids match, with two nulls counted as equal; the pair is ordered, so (1, 2) does not
	 * equal (2, 1).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EndProximityAlarmParamDto other = (EndProximityAlarmParamDto) obj;
		if (guardId == null) {
			if (other.guardId != null)
				return false;
		} else if (!guardId.equals(other.guardId))
			return false;
		if (otherGuardId == null) {
			if (other.otherGuardId != null)
				return false;
		} else if (!otherGuardId.equals(other.otherGuardId))
			return false;
		return true;
	}

	public Long getGuardId() {
		return guardId;
	}

	public Long getOtherGuardId() {
		return otherGuardId;
	}

	/**
	 * Combines the two ids with multiplier 31, null counting as 0: for (1, 2) the result is 31*1+1
	 * = 32, then 31*32+2 = 994; for (2, 1) it is 33, then 1024.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((guardId == null) ? 0 : guardId.hashCode());
		result = prime * result
				+ ((otherGuardId == null) ? 0 : otherGuardId.hashCode());
		return result;
	}

	/**
	 * Both setters change the fields that equals and hashCode use, so an instance must not be
	 * changed while it sits in a hash-based set.
	 */
	public void setGuardId(Long guardId) {
		this.guardId = guardId;
	}

	public void setOtherGuardId(Long otherGuardId) {
		this.otherGuardId = otherGuardId;
	}
}
