package core.data.api;

/**
 * Marks the objects that travel as data between the app and the server.
 */
public interface DataObject {
}
