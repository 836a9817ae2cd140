/*
 * Holds optional criteria for looking up panics: an activation-date range plus a client id and a
 * user id, each null until set. Nothing checks that the from date precedes the to date or that
 * either date is present, so that is left to whatever consumes the filter.
 */
package com.garretor.commons.dto.panic;

import java.util.Date;

public class PanicFilterDto {

	private Date fromActivationDate;
	private Date toActivationDate;
	private Long idClient;
	private Long idUser;

	public Date getFromActivationDate() {
		return fromActivationDate;
	}
	public Long getIdClient() {
		return idClient;
	}
	public Long getIdUser() {
		return idUser;
	}
	public Date getToActivationDate() {
		return toActivationDate;
	}
	public void setFromActivationDate(Date fromActivationDate) {
		this.fromActivationDate = fromActivationDate;
	}
	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}
	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}
	public void setToActivationDate(Date toActivationDate) {
		this.toActivationDate = toActivationDate;
	}


}
