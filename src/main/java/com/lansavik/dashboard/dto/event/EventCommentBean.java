/*
 * Carries one comment on an event: its text, date, owning event id, a previous state, a new state
 * id and who wrote it. The author is either a profile or a guard, and the Author inner object
 * resolves names from whichever is set. Equality and hashing depend only on id.
 */
package com.lansavik.dashboard.dto.event;

import com.lansavik.dashboard.dto.model.ProfileDto;
import com.garretor.commons.dto.GuardDto;

import core.data.api.DataObject;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class EventCommentBean implements Serializable, DataObject {

	public class Author implements Serializable {
		
		/**
		 * Joins name and last name with one space and skips blank parts. Name Ann with a blank
		 * last name gives Ann, and both blank give an empty string. Each part is looked up twice,
		 * and those lookups throw NullPointerException when neither creator is set.
		 */
		public String getFullName() {

			StringBuilder builder = new StringBuilder();

			if (StringUtils.isNotBlank(getName())) {
				builder.append(getName());
			}

			if (StringUtils.isNotBlank(getLastname())) {
				if (builder.length() > 0) {
					builder.append(" ");
				}
				builder.append(getLastname());
			}

			return builder.toString();
			
		}

		public String getLastname() {
			// The profile takes precedence, and the guard is consulted only when no profile is
			// set.
			if (createdByProfile != null) {
				return createdByProfile.getLastname();
			} else {
				return createdByGuard.getLastname();
			}
		}

		public String getName() {
			if (createdByProfile != null) {
				return createdByProfile.getName();
			} else {
				return createdByGuard.getName();
			}
		}
		
	}

	private static final long serialVersionUID = -7164288392690372189L;

	/**
	 * Created with the bean and returned by getCreatedBy, it reads the current creator fields on
	 * every call.
	 */
	public Author		author	= new Author();
	private GuardDto	createdByGuard;
	private ProfileDto	createdByProfile;
	private Date		date;
	private Long		eventId;
	private Long		id;
	private Long		newStateId;
	private String		comment;
	private EventStateBean previousState;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match and then compares ids, where two null ids count as equal.
		if (EventCommentBean.class != obj.getClass()) {
			return false;
		}
		EventCommentBean other = (EventCommentBean) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public String getComment() {
		return comment;
	}
	
	public Author getCreatedBy() {
		return author;
	}

	public GuardDto getCreatedByGuard() {
		return createdByGuard;
	}

	public ProfileDto getCreatedByProfile() {
		return createdByProfile;
	}

	public Date getDate() {
		return date;
	}

	public Long getEventId() {
		return eventId;
	}

	public Long getId() {
		return id;
	}

	public Long getNewStateId() {
		return newStateId;
	}

	public EventStateBean getPreviousState() {
		return previousState;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes id only, in line with equals, so a null id yields 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreatedByGuard(GuardDto createdByGuard) {
		this.createdByGuard = createdByGuard;
	}

	public void setCreatedByProfile(ProfileDto createdByProfile) {
		this.createdByProfile = createdByProfile;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNewStateId(Long newStateId) {
		this.newStateId = newStateId;
	}

	public void setPreviousState(EventStateBean previousState) {
		this.previousState = previousState;
	}

}
