/*
 * Wraps a list of guard login records as a BaseResultDTO result. The list is stored by reference
 * and stays null until set.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;

public class GuardLoginListResultDto extends BaseResultDTO {


	private static final long serialVersionUID = 1061954969604760500L;
	
	private List<GuardLoginResultDto> loginList;

	public List<GuardLoginResultDto> getLoginList() {
		return loginList;
	}

	public void setLoginList(List<GuardLoginResultDto> loginList) {
		this.loginList = loginList;
	}	
}
