package app.model;

import app.domain.entity.BaseEntity;

/**
 * A panic, known here by its id.
 */
public class Panic extends BaseEntity {

	private static final long serialVersionUID = 1865856865829994112L;

}
