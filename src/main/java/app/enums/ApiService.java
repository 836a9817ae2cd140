package app.enums;

/**
 * Marks the classes that call the dashboard server's API.
 */
public interface ApiService {
}
