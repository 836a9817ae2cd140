package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * One entry of the history of a visit. The app reads none of its fields.
 */
public class VisitHistoryDto implements Serializable {

	private static final long serialVersionUID = 7169462993886569668L;

}
