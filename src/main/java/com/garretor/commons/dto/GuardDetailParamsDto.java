/*
 * Parameter object pairing a client id with a GuardDto; both start null and are set through plain
 * setters.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class GuardDetailParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = 1061954969604760500L;

	private Long client;

	private GuardDto guard;

	public Long getClient() {
		return client;
	}

	public GuardDto getGuard() {
		return guard;
	}

	public void setClient(final Long client) {
		this.client = client;
	}

	public void setGuard(final GuardDto guard) {
		this.guard = guard;
	}
}
