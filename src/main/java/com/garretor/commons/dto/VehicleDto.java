package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * A vehicle, as named by a visit by its uid.
 */
public class VehicleDto implements Serializable {

	private static final long serialVersionUID = -4053649378400892112L;

	private String uid;

	public String getUid() {
		return uid;
	}

}
