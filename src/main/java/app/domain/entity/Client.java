package app.domain.entity;

/**
 * A client, known here by its id.
 */
public class Client extends BaseEntity {

	private static final long serialVersionUID = -3289203179410730624L;

}
