package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * A client of the dashboard, as named by an event. The app reads none of its fields.
 */
public class ClientDto implements Serializable {

	private static final long serialVersionUID = 4434033965364259803L;

}
