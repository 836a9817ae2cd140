/*
 * Wraps a single GuardDto as a BaseResultDTO result. The guard stays null until setGuard is
 * called.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class GuardResultDto extends BaseResultDTO {


	private static final long serialVersionUID = 2062226721908363851L;
	
	private GuardDto guard;
	
	public GuardDto getGuard() {
		return guard;
	}
	
	public void setGuard(GuardDto guard) {
		this.guard = guard;
	}

	

}
