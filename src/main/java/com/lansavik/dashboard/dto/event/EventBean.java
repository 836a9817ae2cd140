/*
 * Carries one event for transfer and display: its category, state, client, tags, comments,
 * position readings, deletion details, linked people, suppliers, properties and task. Identity
 * rests on id alone, which drives equals and hashCode and appears in toString. The creator is held
 * as either a profile or a guard, and the Author inner object resolves names from whichever is
 * set, preferring the profile.
 */
package com.lansavik.dashboard.dto.event;

import com.lansavik.dashboard.dto.model.ProfileDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.garretor.commons.dto.ClientDto;
import com.garretor.commons.dto.GuardDto;
import com.garretor.commons.dto.PropertyDto;
import com.garretor.commons.dto.SupplierDto;
import com.garretor.commons.dto.UserDto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class EventBean implements Serializable {

	/**
	 * This is an inner, non-static class, so it reads the enclosing bean's creator fields on each
	 * call and reflects setters called later. The profile wins when both creators are set, and if
	 * both are null the getters throw NullPointerException.
	 */
	public class Author implements Serializable {

		public String getLastname() {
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

	/**
	 * Declared explicitly so the serialization identifier does not depend on the computed default.
	 */
	private static final long serialVersionUID = 8286195672214531835L;

	private EventCategoryBean		category;
	private List<EventCommentBean>	comments;
	private EventStateBean			state;
	private GuardDto				createdByGuard;
	private ProfileDto				createdByProfile;
	private ClientDto				client;
	private List<EventTagBean>		tags;
	private ProfileDto				deletedBy;
	private Set<RoundPointDto>		nearPoints;

	private Date		created;
	private Date		date;
	private Date		deleted;
	/**
	 * Latitude, longitude, accuracy, speed and time together describe the recorded position, and
	 * each may be null on its own.
	 */
	private Double		latitude;
	private BigDecimal	positionAccuracy;
	private BigDecimal	positionSpeed;
	private Date		positionTime;
	private Double		longitude;
	private Long		id;
	private String		title;
	private String		deleteReason;
	private String		description;
	private String		excerpt;
	/**
	 * Public, so it can be read directly as well as through getFiles, and direct readers may see
	 * null even though the getter never returns null.
	 */
	public List<String>	files;

	private List<GuardDto>			guards;
	private List<ProfileDto>		profiles;
	private List<UserDto>			users;
	private List<SupplierDto>		suppliers;
	private List<PropertyDto>		properties;
	private TaskDTO					task;

	/**
	 * Public field alongside getAssignments and setAssignments, and both paths share this list.
	 */
	public List<GuardDto> assignments;

	/**
	 * One Author per bean, created at construction, and getCreatedBy returns this same instance.
	 */
	public Author author = new Author();

	public EventBean() {

	}

	/**
	 * Sets only the id and leaves every other field null, which is still enough for equals and
	 * hashCode.
	 */
	public EventBean(Long id) {
		super();
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals an EventBean even when the
		// ids match.
		if (EventBean.class != obj.getClass()) {
			return false;
		}
		EventBean other = (EventBean) obj;
		// Two beans that both have a null id compare equal, whatever their other fields hold.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public List<GuardDto> getAssignments() {
		return assignments;
	}

	public EventCategoryBean getCategory() {
		return category;
	}

	public ClientDto getClient() {
		return client;
	}

	public List<EventCommentBean> getComments() {
		return comments;
	}

	public Date getCreated() {
		return created;
	}

	/**
	 * Returns the shared Author view instead of the raw creator, so callers can read a name
	 * without checking which creator is set.
	 */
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

	public String getDeleteReason() {
		return deleteReason;
	}

	public Date getDeleted() {
		return deleted;
	}

	public ProfileDto getDeletedBy() {
		return deletedBy;
	}

	public String getDescription() {
		return description;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public List<String> getFiles() {
		// When files is null, a new empty list is returned but not stored, so items added to it
		// are lost; setFiles is what attaches files.
		if (files == null) {
			return new ArrayList<>();
		}
		return files;
	}

	public List<GuardDto> getGuards() {
		return guards;
	}

	public Long getId() {
		return id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Set<RoundPointDto> getNearPoints() {
		return nearPoints;
	}

	public BigDecimal getPositionAccuracy() {
		return positionAccuracy;
	}

	public BigDecimal getPositionSpeed() {
		return positionSpeed;
	}

	public Date getPositionTime() {
		return positionTime;
	}

	public List<ProfileDto> getProfiles() {
		return profiles;
	}

	public List<PropertyDto> getProperties() {
		return properties;
	}

	public EventStateBean getState() {
		return state;
	}

	public List<SupplierDto> getSuppliers() {
		return suppliers;
	}

	public List<EventTagBean> getTags() {
		return tags;
	}

	public TaskDTO getTask() {
		return task;
	}

	public String getTitle() {
		return title;
	}

	public List<UserDto> getUsers() {
		return users;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes id only, matching equals, so a null id hashes to 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setAssignments(List<GuardDto> assignments) {
		this.assignments = assignments;
	}

	public void setCategory(EventCategoryBean category) {
		this.category = category;
	}

	public void setClient(ClientDto client) {
		this.client = client;
	}

	public void setComments(List<EventCommentBean> comments) {
		this.comments = comments;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Setting a guard does not change what Author returns while createdByProfile is non-null,
	 * because the profile is checked first.
	 */
	public void setCreatedByGuard(GuardDto createdByGuard) {
		this.createdByGuard = createdByGuard;
	}

	public void setCreatedByProfile(ProfileDto createdByProfile) {
		this.createdByProfile = createdByProfile;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}

	public void setDeleted(Date deleted) {
		this.deleted = deleted;
	}

	public void setDeletedBy(ProfileDto deletedBy) {
		this.deletedBy = deletedBy;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public void setGuards(List<GuardDto> guards) {
		this.guards = guards;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setNearPoints(Set<RoundPointDto> nearPoints) {
		this.nearPoints = nearPoints;
	}

	public void setPositionAccuracy(BigDecimal positionAccuracy) {
		this.positionAccuracy = positionAccuracy;
	}

	public void setPositionSpeed(BigDecimal positionSpeed) {
		this.positionSpeed = positionSpeed;
	}

	public void setPositionTime(Date positionTime) {
		this.positionTime = positionTime;
	}

	public void setProfiles(List<ProfileDto> profiles) {
		this.profiles = profiles;
	}

	public void setProperties(List<PropertyDto> properties) {
		this.properties = properties;
	}

	public void setState(EventStateBean state) {
		this.state = state;
	}

	public void setSuppliers(List<SupplierDto> suppliers) {
		this.suppliers = suppliers;
	}

	public void setTags(List<EventTagBean> tags) {
		this.tags = tags;
	}

	public void setTask(TaskDTO task) {
		this.task = task;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUsers(List<UserDto> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		// Prints only id and title, for example EventBean [id=7, title=Fire].
		return "EventBean [id=" + id + ", title=" + title + "]";
	}

}
