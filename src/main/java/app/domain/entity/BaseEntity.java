package app.domain.entity;

import java.io.Serializable;

/**
 * Base of the stored entities, each identified by its id.
 */
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 3541243543436772917L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

}
