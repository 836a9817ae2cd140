package com.lansavik.dashboard.dto.event;

import java.io.Serializable;

/**
 * A tag put on an event. The app reads none of its fields.
 */
public class EventTagBean implements Serializable {

	private static final long serialVersionUID = -7035957110884339961L;

}
