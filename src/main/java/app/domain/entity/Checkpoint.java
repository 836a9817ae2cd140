package app.domain.entity;

/**
 * A checkpoint of a route, known here by its id.
 */
public class Checkpoint extends BaseEntity {

	private static final long serialVersionUID = -8843183157067432081L;

}
