package app.net;

/**
 * An object that represents the methods for the mobile http client
 * request.
 */
public enum HttpMethod {
    /**
     * ConfigurationClient sends POST; both registration calls send GET.
     */
    GET, POST
}
