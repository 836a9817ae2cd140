package core.data.entity;

/**
 * Marks a stored entity, such as the one a central connects to or disconnects from.
 */
public interface Entity {
}
