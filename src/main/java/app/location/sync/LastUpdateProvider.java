package app.location.sync;

import android.app.Application;

import app.data.AppData;
import app.location.update.UpdateManager;

/**
 * Implementation of {@link app.location.update.UpdateManager.UserIdProvider}.
 * <br>
 *
 *
 */
public class LastUpdateProvider implements UpdateManager.UserIdProvider {

    /**
     * Application.
     */
    private Application application;

    /**
     * Creates a new instance of {@link LastUpdateProvider}.
     * @param application Application.
     */
    public LastUpdateProvider(Application application) {
        this.application = application;
    }

    @Override
    public Long getUserId() {
        final AppData appData = AppData.getInstance(application);

        // Null means no authenticated user. Callers must handle it, because the return type is a
        // boxed Long.
        return appData.isAuthenticated() ? appData.getUserId() : null;
    }
}
