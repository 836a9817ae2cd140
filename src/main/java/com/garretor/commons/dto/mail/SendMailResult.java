/*
 * Adds no fields; a send result carries only BaseResultDTO's state.
 */
package com.garretor.commons.dto.mail;

import com.garretor.commons.dto.base.BaseResultDTO;

public class SendMailResult extends BaseResultDTO {

	private static final long serialVersionUID = 1853839714408305655L;

}
