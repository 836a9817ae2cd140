/*
 * Mutable holder that pairs an AlarmType with client and guard ids for an alarm activation. The
 * accessors only store and return values, with no checks, so any field may be null.
 */
package com.lansavik.dashboard.dto.central;

import app.enums.AlarmType;

public class ActivateAlarmBean {

    private AlarmType alarm;
    private Long      client;
    private Long      guardId;

    public AlarmType getAlarm() {
        return alarm;
    }

    public Long getClient() {
        return client;
    }

    public Long getGuardId() {
        return guardId;
    }

    public void setAlarm(AlarmType alarm) {
        this.alarm = alarm;
    }

    public void setClient(Long client) {
        this.client = client;
    }

    public void setGuardId(Long guardId) {
        this.guardId = guardId;
    }

}
