/*
 * Wraps a list of PanicDto and a Boolean state in a result object; the list is stored by
 * reference, and state here is a Boolean, unlike the String state in PanicDto.
 */
package com.garretor.commons.dto.panic;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;

public class PanicListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -7380191371786729740L;
	private Boolean state;
	private List<PanicDto> panicList;

	public List<PanicDto> getPanicList() {
		return panicList;
	}
	public Boolean getState() {
		return state;
	}
	public void setPanicList(List<PanicDto> panicList) {
		this.panicList = panicList;
	}
	public void setState(Boolean state) {
		this.state = state;
	}

}
