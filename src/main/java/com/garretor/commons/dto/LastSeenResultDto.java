/*
 * Adds no fields of its own and serves only as a distinct BaseResultDTO subtype.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class LastSeenResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 6879504151265784201L;

}
