package com.garretor.commons.dto.base;

import java.io.Serializable;

/**
 * Base of the parameter objects sent to the server. It adds no fields of its own.
 */
public class BaseParamDTO implements Serializable {

	private static final long serialVersionUID = 4098349294234161872L;

}
