/*
 * Abstract alarm whose source is a Visit and whose source type is always VISIT. setVisit copies
 * the visit's id into source, and setSource replaces the visit with a new Visit carrying only that
 * id, so the two stay consistent.
 */
package com.lansavik.model.alarm.visit;

import com.lansavik.model.alarm.Alarm;

import app.model.Visit;
import app.enums.PatrolMode;

public abstract class VisitAlarm extends Alarm {

    private Long source;

    private Visit visit;

    private static final long serialVersionUID = -7597635276783069768L;

    @Override
    public PatrolMode getAlarmSourceType() {
        return PatrolMode.VISIT;
    }

    @Override
    public Long getSource() {
        return source;
    }

    public Visit getVisit() {
        return visit;
    }

    @Override
    public void setSource(final Long source) {
        this.source = source;
        this.visit = new Visit();
        this.visit.setId(source);
    }

    public void setVisit(final Visit visit) {
        this.visit = visit;
        this.source = visit.getId();
    }

}
