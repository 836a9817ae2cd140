/*
 * Abstract guard-sourced alarm whose source id and guard object are kept in step: setting either
 * one sets the other, and setSource builds a bare Guard that holds only the id.
 */
package com.lansavik.model.alarm.guard;

import com.lansavik.model.alarm.Alarm;

import app.enums.PatrolMode;
import app.domain.entity.Guard;

public abstract class GuardAlarm extends Alarm {

	private static final long serialVersionUID = -4182120640045114936L;

	private Guard guard;
	private Long source;

	@Override
	public PatrolMode getAlarmSourceType() {
		return PatrolMode.GUARD;
	}

	public Guard getGuard() {
		return guard;
	}

	@Override
	public Long getSource() {
		return source;
	}

	public void setGuard(final Guard guard) {
		this.guard = guard;
		source = guard.getId();
	}

	@Override
	public void setSource(final Long source) {
		this.source = source;
		final Guard g = new Guard();
		g.setId(source);
		guard = g;
	}

}
