/*
 * Wraps a list of GuardUsernameDto entries as a BaseResultDTO result. The list is stored by
 * reference and stays null until set.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;

public class GuardUsernameListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 4285017413859758976L;
	
	private List<GuardUsernameDto> guards;


	public List<GuardUsernameDto> getGuards() {
		return guards;
	}


	public void setGuards(List<GuardUsernameDto> guards) {
		this.guards = guards;
	}



}
