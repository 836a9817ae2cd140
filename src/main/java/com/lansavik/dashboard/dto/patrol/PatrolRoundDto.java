/*
 * Holds a patrol round for the dashboard: its name, type, client, optional hour range, recurrence,
 * guards and a list of RoundPointDto points. equals and hashCode use id alone. getLastCheckinPoint
 * compares the dates of the points' RoundCheckinDto check-ins. validate checks the round's own
 * fields first, then calls each point's validate.
 */
package com.lansavik.dashboard.dto.patrol;

import com.lansavik.dashboard.dto.task.RecurrentEventDTO;
import com.lansavik.model.patrol.RoundType;
import com.garretor.commons.dto.GuardDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * PatrolRoundDto represents a patrolling round, which is a list of points you have to do checkins at.
 */
public class PatrolRoundDto implements Validatable, Serializable {

	private static final long serialVersionUID = 8277279783711049871L;

	/**
	 * Allows only ASCII letters, digits and spaces. The anchored star also matches an empty name,
	 * which is why validate tests for emptiness first.
	 */
	private static final Pattern NAME_REGEX = Pattern.compile("^[a-zA-Z0-9 ]*$");
	
	private boolean active;
	private Long client;
	private Date deleted;
	private String hourFrom;
	private String hourTo;
	private String name;
	private RoundType type;
	private Long id;
	private List<RoundPointDto> points = new ArrayList<>();
	private List<GuardDto> guards = new ArrayList<>();
	private RecurrentEventDTO recurrentEvent;
	
	public PatrolRoundDto() {}
	
	public PatrolRoundDto(Long id) {
		this.id = id;
	}
	
	/**
	 * Two rounds are equal only if they are the same instance or share a non-null id. A round
	 * whose id is null never equals another object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof PatrolRoundDto)) {
			return false;
		}
		PatrolRoundDto other = (PatrolRoundDto) obj;
		if (id == null) {
			return false;
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public Long getClient() {
		return client;
	}
	
	public Date getDeleted() {
		return deleted;
	}

	public List<GuardDto> getGuards() {
		return guards;
	}

	public String getHourFrom() {
		return hourFrom;
	}

	public String getHourTo() {
		return hourTo;
	}

	public Long getId() {
		return id;
	}
	
	/**
	 * Returns the point with the latest last-check-in date and skips points that have no check-in.
	 * On a tie the earlier point in the list wins, because the comparison is strictly greater.
	 * Returns null when no point has a check-in.
	 */
	public RoundPointDto getLastCheckinPoint() {
		RoundPointDto lastCheckedPoint = null;
		for (RoundPointDto point : points) {
			if (point.getLastCheckin() == null) {
				continue;
			}
			if (lastCheckedPoint == null || 
					point.getLastCheckin().getDate().getTime() > lastCheckedPoint.getLastCheckin().getDate().getTime()) {
				lastCheckedPoint = point;
			}
		}
		return lastCheckedPoint;
	}

	public String getName() {
		return name;
	}

	public List<RoundPointDto> getPoints() {
		return points;
	}

	public RecurrentEventDTO getRecurrentEvent() {
		return recurrentEvent;
	}

	public RoundType getType() {
		return type;
	}
	
	/**
	 * True only for GLOBAL rounds with at least one non-blank hour. Unlike validate, this treats a
	 * whitespace-only hour as absent.
	 */
	public boolean hasHourRange() {
		return RoundType.GLOBAL.equals(type) && (StringUtils.isNotBlank(hourFrom) || StringUtils.isNotBlank(hourTo));
	}

	/**
	 * Hashes id alone, to match equals. A null id gives 31, and id 5 gives 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setClient(Long client) {
		this.client = client;
	}
	
	public void setDeleted(Date deleted) {
		this.deleted = deleted;
	}

	public void setGuards(List<GuardDto> guards) {
		this.guards = guards;
	}

	public void setHourFrom(String hourFrom) {
		this.hourFrom = hourFrom;
	}

	public void setHourTo(String hourTo) {
		this.hourTo = hourTo;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoints(List<RoundPointDto> points) {
		this.points = points;
	}

	public void setRecurrentEvent(RecurrentEventDTO recurrentEventDto) {
		this.recurrentEvent = recurrentEventDto;
	}

	public void setType(RoundType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "PatrollingRoundDto [name=" + name + "]";
	}

	/**
	 * Checks run in a fixed order and return the first failing message key; null means the round
	 * is valid. For example, the name "Night-1" fails on the hyphen before type or points are
	 * looked at.
	 */
	@Override
	public String validate() {
		if (StringUtils.isEmpty(name)) {
			return "patrol.validation.round.name.empty";
		}
		if (! NAME_REGEX.matcher(name).matches()) {
			return "patrol.validation.round.name.invalid";
		}
		if (type == null) {
			return "patrol.validation.round.type";
		}
		// A GLOBAL round needs both hours or neither. If only one is filled, the key names the
		// missing side.
		if (RoundType.GLOBAL.equals(type)) {
			if (StringUtils.isEmpty(hourFrom) && StringUtils.isNotEmpty(hourTo)) {
				return "patrol.validation.round.from";
			} else if (StringUtils.isEmpty(hourTo) && StringUtils.isNotEmpty(hourFrom)) {
				return "patrol.validation.round.to";
			}
		}
		// A null or empty points list fails. Otherwise the first point whose own validate returns
		// a non-blank key stops the loop, and that key is returned.
		if (points != null && !points.isEmpty()) {
			for (RoundPointDto point : this.points) {
				String validation = point.validate();
				if (StringUtils.isNotBlank(validation)) {
					return validation;
				}
			}
		} else {
			return "patrol.validation.points.empty";
		}
		return null;
	}

}
