/*
 * Holds the criteria for an event search as plain nullable fields with getters and setters and no
 * logic between them. EventManager builds one, sets only the page to 0, and sends it as the body
 * of a POST to the event search endpoint, so any field left unset stays null in that request. The
 * setters store list references as given and the getters hand back the same lists, so a caller
 * that edits a list after setting it changes the filter too.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.event.EventCategoryBean;
import com.lansavik.dashboard.dto.event.EventTagBean;
import com.lansavik.dashboard.dto.model.ProfileDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.garretor.commons.dto.GuardDto;
import com.garretor.commons.dto.PropertyDto;
import com.garretor.commons.dto.SupplierDto;
import com.garretor.commons.dto.UserDto;

import java.util.Date;
import java.util.List;

public class EventFilter {
    /**
     * Boxed types throughout, so each criterion can be null rather than a default such as 0 or
     * false.
     */
    private Long stateId;
    private EventCategoryBean category;
    /**
     * Properties, suppliers, tags, guards, users, profiles and points are lists, so each of these
     * criteria can take several values at once.
     */
    private List<PropertyDto> properties;
    private List<SupplierDto> suppliers;
    private List<EventTagBean> tags;
    private List<GuardDto> guards;
    /**
     * The creator is held twice, as a profile and as a guard, in separate fields that can be set
     * independently of each other.
     */
    private ProfileDto createdBy;
    private GuardDto createdByGuard;
    private List<UserDto> users;
    private List<ProfileDto> profiles;
    private List<RoundPointDto> points;
    /**
     * The start and end dates are two independent bounds; nothing in this class checks that the
     * start comes before the end.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Boxed Boolean, so it has three states: true, false, or null when left unset.
     */
    private Boolean searchDeleted;
    private String title;
    /**
     * Page index; EventManager sets it to 0 to ask for the first page of results.
     */
    private Integer page;

    public EventCategoryBean getCategory() {
        return category;
    }

    public ProfileDto getCreatedBy() {
        return createdBy;
    }

    public GuardDto getCreatedByGuard() {
        return createdByGuard;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<GuardDto> getGuards() {
        return guards;
    }

    public Integer getPage() {
        return page;
    }

    public List<RoundPointDto> getPoints() {
        return points;
    }

    public List<ProfileDto> getProfiles() {
        return profiles;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }

    public Boolean getSearchDeleted() {
        return searchDeleted;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getStateId() {
        return stateId;
    }

    public List<SupplierDto> getSuppliers() {
        return suppliers;
    }

    public List<EventTagBean> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public List<UserDto> getUsers() {
        return users;
    }

    public void setCategory(EventCategoryBean category) {
        this.category = category;
    }

    public void setCreatedBy(ProfileDto createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedByGuard(GuardDto createdByGuard) {
        this.createdByGuard = createdByGuard;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setGuards(List<GuardDto> guards) {
        this.guards = guards;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPoints(List<RoundPointDto> points) {
        this.points = points;
    }

    public void setProfiles(List<ProfileDto> profiles) {
        this.profiles = profiles;
    }

    public void setProperties(List<PropertyDto> properties) {
        this.properties = properties;
    }

    public void setSearchDeleted(Boolean searchDeleted) {
        this.searchDeleted = searchDeleted;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }

    public void setSuppliers(List<SupplierDto> suppliers) {
        this.suppliers = suppliers;
    }

    public void setTags(List<EventTagBean> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsers(List<UserDto> users) {
        this.users = users;
    }

    /**
     * Returns null in every case; no field is checked.
     */
    public String validate() {
        return null;
    }
}
