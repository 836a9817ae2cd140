/*
 * Abstract base for alarms tied to a client, with an id and start and end times. Subclasses supply
 * the source kind, the alarm type and a source id, and getSourceType and getType return the enum
 * names of the first two. Subclasses with extra data can hold it as a JSON object string through
 * getDescription and setDescription, using the two static Jackson helpers.
 */
package com.lansavik.model.alarm;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.enums.AlarmType;
import app.enums.PatrolMode;
import app.domain.entity.BaseEntity;
import app.domain.entity.Client;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class Alarm extends BaseEntity {

	private static final long serialVersionUID = -5627565420826467646L;

	/**
	 * Each call builds a fresh ObjectMapper and reads the JSON object into a raw HashMap;
	 * malformed input reaches the caller as a Jackson exception.
	 */
	public static final Map<String, Object> parseJSONDescription(final String description) throws Exception {
		return new ObjectMapper().readValue(description, HashMap.class);
	}

	public static final String toJsonDescription(final Map<String, Object> o) throws Exception {
		return new ObjectMapper().writeValueAsString(o);
	}

	private Client client;
	private Date endTime;
	private Long id;
	private Date startTime;

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Equality and hash use only id, so all alarms with a null id are equal to one another.
		if (!(obj instanceof Alarm))
			return false;
		final Alarm other = (Alarm) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public abstract PatrolMode getAlarmSourceType();

	public abstract AlarmType getAlarmType();

	public Client getClient() {
		return client;
	}

	/**
	 * The base class holds no extra data: the description reads as null, and setDescription
	 * ignores its input unless a subclass overrides both.
	 */
	public String getDescription() {
		return null;
	}

	public Date getEndTime() {
		return endTime;
	}

	@Override
	public Long getId() {
		return id;
	}

	public abstract Long getSource();

	public final String getSourceType() {
		return getAlarmSourceType().name();
	}

	public Date getStartTime() {
		return startTime;
	}

	public final String getType() {
		return getAlarmType().name();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	public void setClient(final Client client) {
		this.client = client;
	}

	public void setDescription(final String description) {
		;
	}

	public void setEndTime(final Date endTime) {
		this.endTime = endTime;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public abstract void setSource(Long source);

	public void setStartTime(final Date startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		return "Alarm [id=" + id + ", client=" + client + ", getSourceType()=" + getSourceType() + ", getSource()="
				+ getSource() + ", getAlarmSourceType()=" + getAlarmSourceType() + "]";
	}

}
