package app.model;

import app.domain.entity.BaseEntity;

/**
 * A visit, known here by its id.
 */
public class Visit extends BaseEntity {

	private static final long serialVersionUID = -7731139705544492879L;

}
