/*
 * Wraps a single PanicDto in a result object and holds it by reference, so later changes to that
 * PanicDto show through.
 */
package com.garretor.commons.dto.panic;

import com.garretor.commons.dto.base.BaseResultDTO;

public class PanicResultDto extends BaseResultDTO{

	private static final long serialVersionUID = -2274228024751441649L;
	private PanicDto panicDto;


	public PanicDto getPanicDto() {
		return panicDto;
	}

	public void setPanicDto(PanicDto panicDto) {
		this.panicDto = panicDto;
	}

}
