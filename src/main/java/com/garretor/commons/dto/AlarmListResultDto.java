/*
 * Result wrapper carrying a list of AlarmDto; the list starts empty rather than null, though
 * setAlarms can replace it with any list, including null.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

public class AlarmListResultDto extends BaseResultDTO {

    private static final long serialVersionUID = 2976343094506200868L;

    List<AlarmDto> alarms = new ArrayList<>();

    public List<AlarmDto> getAlarms() {
        return alarms;
    }

    public void setAlarms(final List<AlarmDto> alarms) {
        this.alarms = alarms;
    }

}
