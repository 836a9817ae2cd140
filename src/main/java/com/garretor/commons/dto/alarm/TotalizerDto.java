/*
 * Result object holding six nullable Long values, one each for connexion, gps, movement,
 * proximity, routeTimout and speedLimit, each with its own getter and setter; nothing here
 * computes them.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseResultDTO;

public class TotalizerDto extends BaseResultDTO {

	private static final long serialVersionUID = 3899209866278563883L;
	private Long connexion;
	private Long gps;
	private Long movement;
	private Long proximity;
	private Long routeTimout;
	private Long speedLimit;

	/**
	 * The getters return boxed Long values, so unboxing an unset one to long throws
	 * NullPointerException.
	 */
	public Long getConnexion() {
		return connexion;
	}

	public Long getGps() {
		return gps;
	}

	public Long getMovement() {
		return movement;
	}

	public Long getProximity() {
		return proximity;
	}

	public Long getRouteTimout() {
		return routeTimout;
	}

	public Long getSpeedLimit() {
		return speedLimit;
	}

	public void setConnexion(Long connexion) {
		this.connexion = connexion;
	}

	public void setGps(Long gps) {
		this.gps = gps;
	}

	public void setMovement(Long movement) {
		this.movement = movement;
	}

	public void setProximity(Long proximity) {
		this.proximity = proximity;
	}

	public void setRouteTimout(Long routeTimout) {
		this.routeTimout = routeTimout;
	}

	public void setSpeedLimit(Long speedLimit) {
		this.speedLimit = speedLimit;
	}
}
