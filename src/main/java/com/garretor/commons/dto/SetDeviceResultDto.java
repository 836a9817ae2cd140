/*
 * Result type that adds no fields to BaseResultDTO.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class SetDeviceResultDto extends BaseResultDTO{

	private static final long serialVersionUID = -1789249191533514098L;

}
