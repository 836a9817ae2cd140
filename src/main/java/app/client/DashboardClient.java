/*
 * Singleton HTTP client for the dashboard server that sends requests over one SyncHttpClient, adds
 * bearer tokens and retries once after a token refresh. The constructor reads the server URL,
 * retry and timeout settings from AppData and restores the last token response and credentials
 * from the default SharedPreferences. authenticate posts a password grant and stores the returned
 * token. execute wraps each request in a RequestHandler; on a 401 its onFailure calls
 * refreshToken, which posts a refresh grant and then resends the same request. Token or auth
 * failures clear the stored token and broadcast the logout action.
 */
package app.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import app.data.AppData;
import app.enums.ConfigParam;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DashboardClient {

    private static final String TAG = "DashboardClient";

    /**
     * Set by init, which replaces it on every call, and created lazily by getInstance on first
     * use.
     */
    private static DashboardClient instance;

    private Context context;
    private String baseUrl;
    private SyncHttpClient httpClient;
    private SharedPreferences preferences;
    /**
     * In-memory copy of the stored token: null until loaded and null again after an auth failure.
     * getTokenResponse reloads it from preferences when needed.
     */
    private TokenResponse tokenResponse;
    /**
     * Last authenticated credentials, held without the password; refreshToken reads the scope from
     * here.
     */
    private Credentials credentials;

    private DashboardClient(Context context) {
        this.context = context;
        AppData appData = AppData.getInstance(this.context);
        // Defaults apply when AppData has no value: localhost:9000, 10 retries and a 30000 ms
        // timeout.
        baseUrl = appData.getString(ConfigParam.A_SERVER_URL, "http://localhost:9000");
        int connectionRetries = appData.getInteger(ConfigParam.A_CONNECTION_RETRIES, 10);
        int connectionTimeout = appData.getInteger(ConfigParam.A_CONNECTION_TIMEOUT, 30000);
        httpClient = new SyncHttpClient();
        httpClient.setMaxRetriesAndTimeout(connectionRetries, connectionTimeout);
        httpClient.setTimeout(connectionTimeout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The keys token_response and token_auth are shared with saveTokenResponse,
        // saveCredentials and clearTokenResponse.
        String tokenResponseJson = preferences.getString("token_response", null);
        if (tokenResponseJson != null) {
            tokenResponse = new TokenResponse(tokenResponseJson);
        }
        String authJson = preferences.getString("token_auth", null);
        if (authJson != null) {
            credentials = JsonUtils.getGson().fromJson(authJson, Credentials.class);
        }
    }

    private RequestHandle executeRequest(AsyncHttpClient httpClient, DashboardRequest request, AsyncHttpResponseHandler responseHandler) {
        RequestHandler requestHandler = new RequestHandler(httpClient, request, responseHandler);
        return requestHandler.sendRequest();
    }

    /**
     * Initializes on first use, then points the instance at the caller's context so that later
     * preference writes and broadcasts use the latest context.
     */
    public static final DashboardClient getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        instance.updateContext(context);
        return instance;
    }

    private String buildUrl(String path) {
        return baseUrl + path;
    }

    /**
     * commit writes synchronously, so a following loadTokenResponse finds no token.
     */
    private void clearTokenResponse() {
        preferences.edit().remove("token_response").commit();
        tokenResponse = null;
    }

    /**
     * Called from RequestHandler.onFailure after a 401, at most once per handler. With no token it
     * forces logout and throws HttpException("unauthorized_client", 401). onFailure passes that to
     * the callback as status 401 with that text as the body.
     */
    private void refreshToken(final RequestHandler requestHandler) throws HttpException, IOException {
        tokenResponse = getTokenResponse();
        if (tokenResponse == null) {
            HttpException httpException = new HttpException("unauthorized_client", 401);
            handleAuthFailure(httpException);
            throw httpException;
        }
        RequestParams params = new RequestParams();
        params.put("grant_type", "refresh_token");
        params.put("scope", credentials.getScope());
        params.put("refresh_token", tokenResponse.getRefreshToken());
        // Success stores the new token and resends the original request. sendRequest then replaces
        // the old Authorization header, because headers are keyed by name.
        httpClient.post(buildUrl("/oauth/refresh"), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    saveTokenResponse(new String(response, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                requestHandler.sendRequest();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // canRefreshToken is already false at this point, so requestHandler.onFailure
                // hands this failure to the caller's callback instead of refreshing again.
                handleAuthError(error);
                requestHandler.onFailure(statusCode, headers, response, error);
            }

        });
    }

    /**
     * Used when no token exists or authenticate gets a 401; unlike handleAuthError, the broadcast
     * carries no forced-logout extra.
     */
    private void handleAuthFailure(HttpException httpException) {
        clearTokenResponse();
        Intent intent = new Intent(AppData.getLogoutAction(context));
        context.sendBroadcast(intent);
        Log.w(TAG, "Authentication failed, forcing logout, code: " + httpException.getStatusCode() + " response: " + httpException.getResponseBody(), httpException);
    }

    private void handleAuthError(Throwable error) {
        clearTokenResponse();
        Intent intent = new Intent(AppData.getLogoutAction(context));
        // Marks this logout as forced, so receivers can tell it apart from the broadcast sent by
        // handleAuthFailure.
        intent.putExtra("com.garretor.segurapp.FORCED_LOGOUT", true);
        context.sendBroadcast(intent);
        Log.w(TAG, "Authentication failed, forcing logout, error: " + error.getMessage());
    }

    public static final void init(Context context) {
        instance = new DashboardClient(context);
    }

    /**
     * The stored copy has a null password, so the password is kept neither in preferences nor in
     * the credentials field.
     */
    private void saveCredentials(Credentials credentials) {
        Credentials stored = new Credentials(credentials.getScope(), credentials.getUsername(), null, credentials.getDeviceId());
        preferences.edit().putString("token_auth", JsonUtils.getGson().toJson(stored)).commit();
        this.credentials = stored;
    }

    private void saveTokenResponse(String tokenResponseJson) {
        preferences.edit().putString("token_response", tokenResponseJson).commit();
        tokenResponse = new TokenResponse(tokenResponseJson);
    }

    /**
     * Assumes a token exists; sendRequest calls this only after hasTokenResponse returns true.
     */
    private Header[] getAuthHeaders() {
        return new Header[] {new BasicHeader("Authorization", "Bearer " + getTokenResponse().getAccessToken())};
    }

    private TokenResponse loadTokenResponse() {
        String tokenResponseJson = preferences.getString("token_response", null);
        if (tokenResponseJson == null) {
            return null;
        }
        else {
            return JsonUtils.getGson().fromJson(tokenResponseJson, TokenResponse.class);
        }
    }

    /**
     * The context and preferences are replaced only when the new context differs by equals.
     */
    private void updateContext(Context context) {
        if (!context.equals(this.context)) {
            this.context = context;
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        }
    }

    /**
     * Falls back to preferences when the in-memory token is null, and returns null if neither
     * holds one.
     */
    private TokenResponse getTokenResponse() {
        if (tokenResponse == null) {
            tokenResponse = loadTokenResponse();
        }
        return tokenResponse;
    }

    private boolean hasTokenResponse() {
        return getTokenResponse() != null;
    }

    public static final boolean isInitialized() {
        return instance != null;
    }

    /**
     * Callbacks run on the calling thread, because the shared client is a SyncHttpClient.
     */
    public RequestHandle execute(DashboardRequest request, AsyncHttpResponseHandler responseHandler) {
        return executeRequest(httpClient, request, responseHandler);
    }

    @Deprecated
    public String executeSync(DashboardRequest request) throws HttpException, IOException {
        // SyncHttpClient finishes the request and its callbacks before executeRequest returns, so
        // the handler already holds the outcome on the next line. RequestQueue calls this from its
        // handler thread.
        SyncResponseHandler responseHandler = new SyncResponseHandler();
        executeRequest(httpClient, request, responseHandler);
        return responseHandler.getResultOrThrow();
    }

    /**
     * Requires init, otherwise throws IllegalStateException. A null password throws before any
     * request is sent.
     */
    public void authenticate(Credentials credentials) throws HttpException, IOException {
        if (!isInitialized()) {
            throw new IllegalStateException("Call init first.");
        }
        RequestParams params = new RequestParams();
        params.put("grant_type", "password");
        params.put("scope", credentials.getScope());
        params.put("username", credentials.getUsername());
        // The password is sent Base64-encoded from its default-charset bytes, without line breaks;
        // for example, abc becomes YWJj.
        params.put("password", Base64.encodeToString(credentials.getPassword().getBytes(), Base64.NO_WRAP));
        params.put("device_id", credentials.getDeviceId());
        SyncResponseHandler responseHandler = new SyncResponseHandler();
        httpClient.post(buildUrl("/oauth/authenticate"), params, responseHandler);
        try {
            // A 401 forces logout, while other HTTP errors and IOExceptions propagate without
            // changing stored state. Credentials are saved only after the token has been stored.
            saveTokenResponse(responseHandler.getResultOrThrow());
        }
        catch (HttpException e) {
            if (e.getStatusCode() == 401) {
                handleAuthFailure(e);
            }
            throw e;
        }
        saveCredentials(credentials);
    }

    /**
     * Wraps one DashboardRequest and forwards success to the caller's handler. On the first 401 of
     * an authenticated request it refreshes the token and resends itself; every other failure goes
     * to the caller.
     */
    private class RequestHandler extends AsyncHttpResponseHandler {

        // Stays true until a token refresh has been attempted for this request
        private boolean canRefreshToken = true;
        private AsyncHttpClient transport;
        private DashboardRequest request;
        private AsyncHttpResponseHandler callback;

        public RequestHandler(AsyncHttpClient transport, DashboardRequest request, AsyncHttpResponseHandler callback) {
            this.transport = transport;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            callback.onSuccess(statusCode, headers, response);
        }

        @Override
        public void onRetry(int statusCode) {
            super.onRetry(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            Log.d(TAG, "Error on service: " + request.toString() + " HTTP Status: " + statusCode, error);
            // The flag is cleared before refreshing, so a second 401 after the resend reaches the
            // callback instead of starting another refresh.
            if (statusCode == 401 && request.isAuthenticationRequired() && canRefreshToken) {
                canRefreshToken = false;
                try {
                    refreshToken(this);
                }
                catch (HttpException e) {
                    // Only HttpExceptions thrown directly by refreshToken land here; for example,
                    // having no stored token gives status 401 with body unauthorized_client. A
                    // failed refresh POST reports through the anonymous handler instead.
                    callback.onFailure(e.getStatusCode(), headers, e.getResponseBody().getBytes(), e);
                }
                catch (IOException e) {
                    // Status 0 with no headers or body marks a transport failure, the same way
                    // SyncResponseHandler reads status 0.
                    callback.onFailure(0, null, null, e);
                }
            }
            else {
                callback.onFailure(statusCode, headers, response, error);
            }
        }

        /**
         * Auth headers are added just before each send, so a resend after a refresh carries the
         * new token. An authenticated request sent while no token is stored goes out without an
         * Authorization header.
         */
        public RequestHandle sendRequest() {
            if (request.isAuthenticationRequired()) {
                if (hasTokenResponse()) {
                    request.addHeaders(getAuthHeaders());
                }
            }
            else {
                // Requests that need no authentication carry a fixed device header pair and the
                // device UUID from AppData instead of a bearer token.
                request.addHeader("WC1EZXZpY2V0b2tlbg==", "c2VjcmV0X2RldmljZV90b2tlbg==");
                request.addHeader("X-Device-Id", AppData.getInstance(context).getDeviceUuid());
            }
            switch (request.getMethod()) {
                case POST:
                    // For POST, form params take precedence over the body entity. For GET, form
                    // params go out as query parameters and any body is ignored.
                    RequestParams formParams = request.getFormParams();
                    if (formParams != null) {
                        return transport.post(context, buildUrl(request.getUrl()), request.getHeaders(), request.getFormParams(), request.getContentType(), this);
                    }
                    else {
                        return transport.post(context, buildUrl(request.getUrl()), request.getHeaders(), request.getBody(), request.getContentType(), this);
                    }
                case GET:
                    return transport.get(context, buildUrl(request.getUrl()), request.getHeaders(), request.getFormParams(), this);
                default:
                    // Only POST and GET are handled; any other HttpMethod value throws.
                    throw new IllegalArgumentException("Method not supported.");
            }
        }
    }
}
