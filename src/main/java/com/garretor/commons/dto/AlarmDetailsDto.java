/*
 * Serializable holder pairing an AlarmDto with a text description of its source; it has plain
 * getters and setters, no validation, and both fields may be null.
 */
package com.garretor.commons.dto;

import java.io.Serializable;

public class AlarmDetailsDto implements Serializable {

	private static final long serialVersionUID = -2010285773000595160L;

	private AlarmDto alarm;

	private String sourceDescription;

	public AlarmDto getAlarm() {
		return alarm;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public void setAlarm(final AlarmDto alarm) {
		this.alarm = alarm;
	}

	public void setSourceDescription(final String sourceDescription) {
		this.sourceDescription = sourceDescription;
	}
}
