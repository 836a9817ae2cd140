/*
 * Records one check-in: the client, guard and point ids, the time, and the latitude and longitude,
 * each nullable. RoundPointDto and PatrolRoundDto compare the date to find the latest check-in and
 * to count down the wait before the next one.
 */
package com.lansavik.dashboard.dto.patrol;

import java.io.Serializable;
import java.util.Date;

public class RoundCheckinDto implements Serializable {

	private static final long serialVersionUID = -9168053855200031788L;

	private Long client;
	private Date date;
	private Long guard;
	private Double latitude;
	private Double longitude;
	private Long point;
	
	public Long getClient() {
		return client;
	}
	
	public Date getDate() {
		return date;
	}
	
	public Long getGuard() {
		return guard;
	}
	
	public Double getLatitude() {
		return latitude;
	}
	
	public Double getLongitude() {
		return longitude;
	}
	
	public Long getPoint() {
		return point;
	}

	public void setClient(Long client) {
		this.client = client;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setGuard(Long guard) {
		this.guard = guard;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setPoint(Long point) {
		this.point = point;
	}
	
}
