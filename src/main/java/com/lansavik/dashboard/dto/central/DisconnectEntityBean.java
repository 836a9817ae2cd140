/*
 * Mutable holder that pairs an Entity with an id and a client id for a disconnect request. The
 * accessors store and return values with no validation.
 */
package com.lansavik.dashboard.dto.central;

import core.data.entity.Entity;

public class DisconnectEntityBean {

    private Entity entity;
    private Long id;
    private Long client;

    public Long getClient() {
        return client;
    }

    public Entity getEntity() {
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setClient(Long client) {
        this.client = client;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
