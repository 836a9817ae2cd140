/*
 * Result type that adds no fields to BaseResultDTO; its constructor only calls the superclass one.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class VisitEndResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -6064680901162358723L;	

	public VisitEndResultDto() {
        super();
    }		
}
