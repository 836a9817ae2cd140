package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

/**
 * Base of the search filters; the subclasses add the filter fields.
 */
public class FilterParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 6470880468851518349L;

}
