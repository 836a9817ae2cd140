/*
 * Implements the hub's listener interface, which declares no methods; the context argument is
 * ignored.
 */
package app.net;

import android.content.Context;

/**
 * Default, empty event listener.
 */

public class DefaultEventListener implements EventHub.EventListener {

    public DefaultEventListener(Context context) {
    }
}
