// Stand-in for the AWS SDK's ClientConfiguration: holds the connection settings the app sets; the local storage stand-in opens no connections.
package com.amazonaws;

public class ClientConfiguration {

    private int maxConnections;
    private int connectionTimeout;
    private int socketTimeout;

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}
