package com.garretor.commons.dto.base;

import java.io.Serializable;

/**
 * Base of the results the server sends. error carries the server's error code, for example
 * "LOGIN_DEVICE", and stays null when the call went through.
 */
public class BaseResultDTO implements Serializable {

	private static final long serialVersionUID = -145687017621689001L;

	private String error;

	public String getError() {
		return error;
	}

}
