/*
 * Abstract alarm whose source is a Panic and whose source type is always PANIC. The source id and
 * the panic object are kept in step: setPanic copies the panic's id into source, and setSource
 * builds a new Panic holding only that id, replacing any full panic set earlier.
 */
package com.lansavik.model.alarm.panic;

import com.lansavik.model.alarm.Alarm;

import app.model.Panic;
import app.enums.PatrolMode;

public abstract class PanicAlarm extends Alarm {

    private Panic panic;
    private Long source;
    
    private static final long serialVersionUID = 4936011868111566574L;

    @Override
    public PatrolMode getAlarmSourceType() {
        return PatrolMode.PANIC;
    }
    
    public Panic getPanic() {
        return panic;
    }

    @Override
    public Long getSource() {
        return source;
    }

    public void setPanic(final Panic panic) {
        this.panic = panic;
        this.source = panic.getId();
    }
        
    @Override
    public void setSource(final Long source) {
        this.source = source;
        this.panic = new Panic();
        this.panic.setId(source);
    }
    
}
