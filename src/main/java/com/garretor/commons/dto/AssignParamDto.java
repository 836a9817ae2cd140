/*
 * Parameter object pairing a guard id with a route id. Both are primitive longs, so the
 * no-argument constructor leaves them at 0 rather than null.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class AssignParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 4382973166507878897L;

	private long guardId;

	private long routeId;

	public AssignParamDto() {
	}

	public AssignParamDto(final long guardId, final long routeId) {
		this.guardId = guardId;
		this.routeId = routeId;
	}

	public long getGuardId() {
		return this.guardId;
	}

	public long getRouteId() {
		return this.routeId;
	}

	public void setGuardId(final long guardId) {
		this.guardId = guardId;
	}

	public void setRouteId(final long routeId) {
		this.routeId = routeId;
	}
}
