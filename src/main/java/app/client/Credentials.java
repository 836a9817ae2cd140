/*
 * Immutable holder of login data: scope, username, password and device id. DashboardClient sends
 * all four when authenticating and keeps a copy with a null password, and equality and hashing use
 * only scope, username and device id, so two credentials that differ only in password are equal.
 */
package app.client;

public class Credentials {

    private String scope;
    private String username;
    private String password;
    private String deviceId;

    public Credentials(String scope, String username, String password, String deviceId) {
        this.scope = scope;
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
    }

    public String getScope() {
        return scope;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Null device ids match each other, and null usernames match each other.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Credentials))
            return false;
        Credentials other = (Credentials) obj;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        }
        else if (!deviceId.equals(other.deviceId))
            return false;
        // A null scope makes this object unequal to every object but itself, even another
        // Credentials whose scope is also null.
        if (scope == null || !scope.equals(other.scope))
            return false;
        if (username == null) {
            if (other.username != null)
                return false;
        }
        else if (!username.equals(other.username))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result + ((scope == null) ? 0 : scope.hashCode());
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }
}
