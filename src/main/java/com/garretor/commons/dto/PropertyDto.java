package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * A property, as named by an event or a visit. The app reads none of its fields.
 */
public class PropertyDto implements Serializable {

	private static final long serialVersionUID = 5803286816680438127L;

}
