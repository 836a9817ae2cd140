/*
 * Holds one point of a patrol round: check-in counts, the minimum interval between check-ins in
 * milliseconds, location, tag and the last RoundCheckinDto. The check-in count lives in a lazily
 * created AtomicInteger seeded from the deprecated checkins field. Helpers turn the interval into
 * hours, minutes or seconds still to wait. isWaitingForPoint compares this point's last check-in
 * with those of the points in a PatrolRoundDto.
 */
package com.lansavik.dashboard.dto.patrol;

import com.lansavik.model.patrol.PointType;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * RoundPointDto represents a point of a patrolling round.
 */
public class RoundPointDto implements Validatable, Serializable {

	private static final long serialVersionUID = 2942757145635122353L;
	
	/**
	 * getCheckins, incrementCheckin and setCheckins all share this counter. It stays null until
	 * first use.
	 */
	private AtomicInteger atomicCheckins;
	@Deprecated
	private Integer checkins;
	private Integer expectedCheckins;
	private RoundCheckinDto lastCheckin;
	private Double latitude;
	private Double longitude;
	private Integer minimumInterval;
	private String name;
	private Long pointId;
	private String pointName;
	private Integer radius;
	private Long round;
	private String tag;
	private String tagDescription;
	private PointType type;
	private Boolean waitForPoint;
	private Long id;
	
	public RoundPointDto() {}

	public RoundPointDto(Long id) {
		this.id = id;
	}
	
	/**
	 * Equality uses id, name and type together, so two points with null ids still match when their
	 * name and type match. hashCode hashes the same three fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof RoundPointDto)) return false;

		RoundPointDto that = (RoundPointDto) o;

		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		return type == that.type;

	}

	/**
	 * The first call creates the counter from checkins, or from 0 when that is null, so a count
	 * set directly in the field is kept. Later calls return the same instance.
	 */
	public AtomicInteger getAtomicCheckins() {
		if (atomicCheckins == null) {
			atomicCheckins = new AtomicInteger(checkins == null ? 0 : checkins.intValue());
		}
		return atomicCheckins;
	}

	public Integer getCheckins() {
		return getAtomicCheckins().get();
	}

	/**
	 * A missing expected count reads as 0, which makes getRemainingCheckins return 0.
	 */
	public Integer getExpectedCheckins() {
		return expectedCheckins == null ? 0 : expectedCheckins;
	}

	public Long getId() {
		return id;
	}

	public RoundCheckinDto getLastCheckin() {
		return lastCheckin;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Integer getMinimumInterval() {
		return minimumInterval;
	}
	
	/**
	 * @return	whole hours of the minimum interval (given in milliseconds)
	 */
	public Integer getMinimumIntervalHours() {
		// Example: 5,400,000 ms becomes 90 minutes and then 1 whole hour. A null interval gives 0.
		return minimumInterval == null ? 0 : Long.valueOf(TimeUnit.MINUTES.toHours(
				TimeUnit.MILLISECONDS.toMinutes(minimumInterval))).intValue();
	}
	
	/**
	 * @return	minutes of the minimum interval left over after the whole hours
	 */
	public Integer getMinimumIntervalMinutes() {
		// Example: 5,400,000 ms is 90 minutes, and 90 % 60 leaves 30.
		return minimumInterval == null ? 0 : 
			Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(minimumInterval) % 60L).intValue();
	}

	public String getName() {
		return name;
	}

	public Long getPointId() {
		return pointId;
	}
	
	public String getPointName() {
		return pointName;
	}

	public Integer getRadius() {
		return radius;
	}
	
	/**
	 * The result is clamped at 0. For example, 3 expected and 5 done gives 0, not -2.
	 */
	public int getRemainingCheckins() {
		int remaining = getExpectedCheckins() - getCheckins();
		return remaining < 0 ? 0 : remaining;
	}
	
	/**
	 * @return	remaining seconds for being allowed to checkin
	 */
	public int getRemainingSeconds() {
		int remaining = 0;
		if (lastCheckin != null) {
			long elapsed = System.currentTimeMillis() - lastCheckin.getDate().getTime();
			// Example: an interval of 60,000 ms and a check-in 20,500 ms ago leave 39,500 ms. The
			// integer division below turns that into 39 seconds. Once the elapsed time passes the
			// interval, the result is 0.
			remaining = minimumInterval >= elapsed ? (int) (minimumInterval - elapsed) : 0;
		}
		return remaining / 1000;
	}

	public Long getRound() {
		return round;
	}

	public String getTag() {
		return tag;
	}
	
	public String getTagDescription() {
		return tagDescription;
	}

	public PointType getType() {
		return type;
	}

	/**
	 * A flag the dashboard never set reads as false.
	 */
	public Boolean getWaitForPoint() {
		return Boolean.TRUE.equals(waitForPoint);
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}

	/**
	 * Increments the shared counter atomically and returns the new count. The checkins field is
	 * not changed here; only setCheckins copies the counter back into it.
	 */
	public Integer incrementCheckin() {
		return getAtomicCheckins().incrementAndGet();
	}
	
	/**
	 * True only when the flag is set, this point has a last check-in, and no point in the round
	 * has a strictly later one. If this point is in the round's list, its own equal date does not
	 * count as later.
	 */
	public boolean isWaitingForPoint(PatrolRoundDto round) {
		if (round == null) {
			return false;
		}
		boolean waitForPoint = getWaitForPoint() && lastCheckin != null;
		if (waitForPoint) {
			for (RoundPointDto point : round.getPoints()) {
				if (point.getLastCheckin() == null) {
					continue;
				} else if (point.getLastCheckin().getDate().getTime() > lastCheckin.getDate().getTime()) {
					waitForPoint = false;
					break;
				}
			}
		}
		return waitForPoint;
	}

	/**
	 * Reuses the existing counter when there is one, so holders of it see the new value, then
	 * copies the count into the checkins field.
	 */
	public void setCheckins(Integer checkins) {
		if (atomicCheckins == null) {
			atomicCheckins = new AtomicInteger(checkins);
		} else {
			atomicCheckins.getAndSet(checkins);
		}
		this.checkins = atomicCheckins.get();
	}

	public void setExpectedCheckins(Integer expectedCheckins) {
		this.expectedCheckins = expectedCheckins;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastCheckin(RoundCheckinDto lastCheckin) {
		this.lastCheckin = lastCheckin;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	public void setMinimumInterval(Integer minimumInterval) {
		this.minimumInterval = minimumInterval;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPointId(Long pointId) {
		this.pointId = pointId;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public void setRound(Long round) {
		this.round = round;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setTagDescription(String tagDescription) {
		this.tagDescription = tagDescription;
	}

	public void setType(PointType type) {
		this.type = type;
	}
	
	public void setWaitForPoint(Boolean waitForPoint) {
		this.waitForPoint = waitForPoint;
	}

	@Override
	public String toString() {
		return "RoundPointDto [name=" + name + "]";
	}

	/**
	 * Checks name, type, pointId, a positive minimumInterval and a positive expectedCheckins, in
	 * that order. Returns the key for the first failure, or null when all pass.
	 */
	@Override
	public String validate() {
		if (StringUtils.isEmpty(name)) {
			return "patrol.validation.point.name";
		}
		if (type == null) {
			return "patrol.validation.point.type";
		}
		if (pointId == null) {
			return "patrol.validation.point.pointId";
		}
		if (minimumInterval == null || minimumInterval <= 0) {
			return "patrol.validation.point.minimumInterval";
		}
		if (expectedCheckins == null || expectedCheckins <= 0) {
			return "patrol.validation.point.expectedCheckins";
		}
		return null;
	}

}
