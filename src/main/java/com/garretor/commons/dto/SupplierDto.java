package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * A supplier, as named by an event. The app reads none of its fields.
 */
public class SupplierDto implements Serializable {

	private static final long serialVersionUID = 8507811652712195357L;

}
