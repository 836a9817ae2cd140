/*
 * Collects optional filters for listing patrol rounds: a page number, name, client, round type,
 * guard, point type and point id. It also has two boolean flags, ignoreInactive and searchDeleted,
 * which both start false. Only the client constructor presets a filter.
 */
package com.lansavik.dashboard.dto.patrol;

import com.lansavik.model.patrol.RoundType;

import java.io.Serializable;

public class PatrolRoundSearchDto implements Serializable {

	private static final long serialVersionUID = -2394621950550524916L;

	private boolean ignoreInactive;
	/**
	 * page starts at 0 and name starts as an empty string rather than null. A fresh search object
	 * therefore returns non-null values for both until a setter passes null.
	 */
	private Integer page = 0;
	private String name = "";
	private Long client;
	private RoundType type;
	private boolean searchDeleted;
	private Long guard;
	private String pointType;
	private Long pointId;
	
	public PatrolRoundSearchDto() {}
	
	public PatrolRoundSearchDto(Long clientId) {
		client = clientId;
	}

	public Long getClient() {
		return client;
	}

	public Long getGuard() {
		return guard;
	}

	public String getName() {
		return name;
	}

	public Integer getPage() {
		return page;
	}

	public Long getPointId() {
		return pointId;
	}

	public String getPointType() {
		return pointType;
	}

	public RoundType getType() {
		return type;
	}

	public boolean isIgnoreInactive() {
		return ignoreInactive;
	}

	public boolean isSearchDeleted() {
		return searchDeleted;
	}

	public void setClient(Long client) {
		this.client = client;
	}

	public void setGuard(Long guard) {
		this.guard = guard;
	}

	public void setIgnoreInactive(boolean ignoreInactive) {
		this.ignoreInactive = ignoreInactive;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setPointId(Long pointId) {
		this.pointId = pointId;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public void setSearchDeleted(boolean searchDeleted) {
		this.searchDeleted = searchDeleted;
	}

	public void setType(RoundType type) {
		this.type = type;
	}
	
}
