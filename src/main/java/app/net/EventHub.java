package app.net;

/**
 * Object class to handle the events produced by the commons modules.
 */
public class EventHub {

    /**
     * Default, empty listener.
     */
    private static EventListener defaultListener = new EventListener() {
    };
    private static EventHub instance;

    /**
     * Protected, so callers go through getInstance.
     */
    protected EventHub() {
    }

    /**
     * Synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }

        return instance;
    }

    /**
     * Accepts an event listener; the listener is currently not stored.
     *
     * @param listener the listener to set.
     */
    public void setListener(EventListener listener) {
    }

    /**
     * An event listener for the event Hub object.
     */
    public interface EventListener {

    }
}
