/*
 * Serializable result object describing a guard: identity and login fields, last reported position
 * with accuracy and speed, battery level, image reference, client id and active alarms. Identity
 * rests on id alone: once id is set, equals and hashCode compare only it, and while it is null
 * both fall back to BaseResultDTO. getFullName joins name and lastname and skips blank parts,
 * whereas toString concatenates them as they are.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GuardDto extends BaseResultDTO implements Identifiable {

    private static final long serialVersionUID = -7585791742440943075L;

    private Long id;

    private String name;

    private String lastname;

    private String email;

    private String password;

    private String deviceDescription;

    private BigDecimal latitude;

    private BigDecimal longitude;

    private BigDecimal accuracy;

    private BigDecimal speed;

    private Date loginDate;

    private Date lastUpdate;

    private Long imageId;

    private Long imageTimestamp;

    private Integer batteryLevel;

    private Long idClient;

    private List<AlarmDto> activeAlarms;

    /**
     * Starts as FALSE rather than null, though setAdministrator can still store null.
     */
    private Boolean administrator = Boolean.FALSE;

    @Override
    public boolean equals(final Object obj) {
        // Without an id, the decision is left to BaseResultDTO's equals.
        if (id == null) {
            return super.equals(obj);
        }
        // instanceof lets subclasses compare equal by id; a null obj fails here.
        if (!(obj instanceof GuardDto)) {
            return false;
        }
        // A guard with an id never equals one whose id is null, because Long.equals(null) is
        // false.
        return id.equals(((GuardDto) obj).getId());
    }

    public BigDecimal getAccuracy() {
        return accuracy;
    }

    public List<AlarmDto> getActiveAlarms() {
        return activeAlarms;
    }

    public Boolean getAdministrator() {
        return administrator;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        final StringBuilder fullName = new StringBuilder();
        // isNotBlank rejects null, empty and whitespace-only strings. For example, name "Kim" with
        // lastname "  " gives "Kim", and a null name with lastname "Lee" gives "Lee" with no
        // leading space.
        if (StringUtils.isNotBlank(getName())) {
            fullName.append(getName());
        }
        if (StringUtils.isNotBlank(getLastname())) {
            // The separator is added only after a name part, so a result never starts with a
            // space.
            if (fullName.length() > 0) {
                fullName.append(" ");
            }
            fullName.append(getLastname());
        }
        return fullName.toString();
    }

    @Override
    public Long getId() {
        return id;
    }

    public Long getIdClient() {
        return idClient;
    }

    public Long getImageId() {
        return imageId;
    }

    public Long getImageTimestamp() {
        return imageTimestamp;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public String getLastname() {
        return lastname;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public BigDecimal getSpeed() {
        return speed;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: with an id, the hash is the id's own hash, so guards that are equal by
        // id hash alike; without an id, the inherited hash is used. Setting the id after the guard
        // is placed in a hash-based collection therefore changes its hash.
        if (id == null) {
            return super.hashCode();
        }
        return id.hashCode();
    }

    public void setAccuracy(final BigDecimal accuracy) {
        this.accuracy = accuracy;
    }

    public void setActiveAlarms(final List<AlarmDto> activeAlarms) {
        this.activeAlarms = activeAlarms;
    }

    public void setAdministrator(final Boolean administrator) {
        this.administrator = administrator;
    }

    public void setBatteryLevel(final Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDeviceDescription(final String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdClient(final Long idClient) {
        this.idClient = idClient;
    }

    public void setImageId(final Long imageId) {
        this.imageId = imageId;
    }

    public void setImageTimestamp(final Long imageTimestamp) {
        this.imageTimestamp = imageTimestamp;
    }

    public void setLastUpdate(final Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLastname(final String lastname) {
        this.lastname = lastname;
    }

    public void setLatitude(final BigDecimal latitude) {
        this.latitude = latitude;
    }

    public void setLoginDate(final Date loginDate) {
        this.loginDate = loginDate;
    }

    public void setLongitude(final BigDecimal longitude) {
        this.longitude = longitude;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setSpeed(final BigDecimal speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Plain concatenation, so a missing part prints as "null": name "Kim" with a null lastname
        // gives "Kim null", which getFullName avoids.
        return name + " " + lastname;
    }

}
