/*
 * Holds the criteria for a battery history lookup: a client id, a from and to date pair, and an
 * entity type string. All four are nullable and start null unless passed to the constructor.
 * Nothing here checks that from precedes to or that any field is set.
 */
package com.garretor.commons.dto.device;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class BatteryHistoryFilterDto extends BaseParamDTO {

	private static final long serialVersionUID = 4308631570883618889L;

	private Long idClient;

	private Date from;

	private Date to;

	private String entityType;

	public BatteryHistoryFilterDto() {
		super();
	}

	/**
	 * Stores the Date references as given, without copying them.
	 */
	public BatteryHistoryFilterDto(Long idClient, Date from, Date to, String entityType) {
		super();
		this.idClient = idClient;
		this.from = from;
		this.to = to;
		this.entityType = entityType;
	}

	public String getEntityType() {
		return entityType;
	}

	public Date getFrom() {
		return from;
	}

	public Long getIdClient() {
		return idClient;
	}

	public Date getTo() {
		return to;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public void setTo(Date to) {
		this.to = to;
	}

}
