/*
 * Serializable value object for an alarm: ids, source, source type, time window, type and
 * description. equals and hashCode use the same six fields (id, source, sourceType, startTime,
 * endTime, type), each compared null-safely, so two alarms match only when all six agree; idClient
 * and description play no part in either.
 */
package com.garretor.commons.dto;

import java.io.Serializable;
import java.util.Date;

public class AlarmDto implements Serializable {

    private static final long serialVersionUID = -8616042856451004851L;

    private Long id;

    private Long idClient;

    private Long source;

    private String sourceType;

    private Date startTime;

    private Date endTime;

    private String type;

    private String description;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class check rather than instanceof means a subclass instance never equals an
        // AlarmDto, which keeps equals symmetric.
        if (AlarmDto.class != obj.getClass()) {
            return false;
        }
        final AlarmDto other = (AlarmDto) obj;
        // Each field block treats two nulls as equal and null against non-null as different.
        if (endTime == null) {
            if (other.endTime != null) {
                return false;
            }
        } else if (!endTime.equals(other.endTime)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        if (sourceType == null) {
            if (other.sourceType != null) {
                return false;
            }
        } else if (!sourceType.equals(other.sourceType)) {
            return false;
        }
        if (startTime == null) {
            if (other.startTime != null) {
                return false;
            }
        } else if (!startTime.equals(other.startTime)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Long getId() {
        return id;
    }

    public Long getIdClient() {
        return idClient;
    }

    public Long getSource() {
        return source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (endTime == null ? 0 : endTime.hashCode());
        result = prime * result + (id == null ? 0 : id.hashCode());
        result = prime * result + (source == null ? 0 : source.hashCode());
        result = prime * result + (sourceType == null ? 0 : sourceType.hashCode());
        result = prime * result + (startTime == null ? 0 : startTime.hashCode());
        result = prime * result + (type == null ? 0 : type.hashCode());
        return result;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setEndTime(final Date endTime) {
        this.endTime = endTime;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdClient(final Long idClient) {
        this.idClient = idClient;
    }

    public void setSource(final Long source) {
        this.source = source;
    }

    public void setSourceType(final String sourceType) {
        this.sourceType = sourceType;
    }

    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Formats as "id - type: description"; id 5, type X and description Y give "5 - X: Y", and
        // null fields print as "null".
        return String.format("%s - %s: %s", id, type, description);
    }

}
