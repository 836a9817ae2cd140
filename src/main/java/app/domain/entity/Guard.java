package app.domain.entity;

/**
 * A guard, known here by its id.
 */
public class Guard extends BaseEntity {

	private static final long serialVersionUID = -4739606248319456882L;

}
