/*
 * Describes a repeating event as a cron expression and a duration string, plus optional flags and
 * a set of round points; the two Boolean getters turn an unset flag into false, so they never
 * return null.
 */
package com.lansavik.dashboard.dto.task;

import com.lansavik.dashboard.dto.patrol.RoundPointDto;

import java.util.Set;

public class RecurrentEventDTO {

	private String cron;
	private String duration;
	private Boolean imageRequired;
	private Set<RoundPointDto> points;
	private Boolean runNow;

	public RecurrentEventDTO() {
		;
	}

	public RecurrentEventDTO(final String cron, final String duration) {
		super();
		this.cron = cron;
		this.duration = duration;
	}

	public String getCron() {
		return cron;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * A null field reads as false, so setting null restores that default.
	 */
	public Boolean getImageRequired() {
		return imageRequired == null ? false : imageRequired;
	}

	public Set<RoundPointDto> getPoints() {
		return points;
	}

	public Boolean getRunNow() {
		return runNow == null ? false : runNow;
	}

	public void setCron(final String cron) {
		this.cron = cron;
	}

	public void setDuration(final String duration) {
		this.duration = duration;
	}

	public void setImageRequired(final Boolean imageRequired) {
		this.imageRequired = imageRequired;
	}

	public void setPoints(final Set<RoundPointDto> points) {
		this.points = points;
	}

	public void setRunNow(final Boolean runNow) {
		this.runNow = runNow;
	}

}
