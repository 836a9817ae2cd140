package app.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import app.data.AppData;
import app.enums.ConfigParam;

import d.e.a.a.r;
import d.e.a.a.s;
import d.e.a.a.w;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DashboardClient {

    private static final String TAG = "DashboardClient";

    private static DashboardClient instance;

    private Context context;
    private String baseUrl;
    private w httpClient;
    private SharedPreferences preferences;
    private TokenResponse tokenResponse;
    private Credentials credentials;

    private DashboardClient(Context context) {
        this.context = context;
        AppData appData = AppData.getInstance(this.context);
        baseUrl = appData.getString(ConfigParam.A_SERVER_URL, "http://localhost:9000");
        int connectionRetries = appData.getInteger(ConfigParam.A_CONNECTION_RETRIES, 10);
        int connectionTimeout = appData.getInteger(ConfigParam.A_CONNECTION_TIMEOUT, 30000);
        httpClient = new w();
        httpClient.a(connectionRetries, connectionTimeout);
        httpClient.a(connectionTimeout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        String tokenResponseJson = preferences.getString("token_response", null);
        if (tokenResponseJson != null) {
            tokenResponse = new TokenResponse(tokenResponseJson);
        }
        String authJson = preferences.getString("token_auth", null);
        if (authJson != null) {
            credentials = JsonUtils.getGson().a(authJson, Credentials.class);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private r executeRequest(d.e.a.a.a httpClient, DashboardRequest request, d.e.a.a.c_2 responseHandler) {
        RequestHandler requestHandler = new RequestHandler(httpClient, request, responseHandler);
        return requestHandler.sendRequest();
    }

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

    private void clearTokenResponse() {
        preferences.edit().remove("token_response").commit();
        tokenResponse = null;
    }

    private void refreshToken(final RequestHandler requestHandler) throws HttpException, IOException {
        tokenResponse = getTokenResponse();
        if (tokenResponse == null) {
            HttpException httpException = new HttpException("unauthorized_client", 401);
            handleAuthFailure(httpException);
            throw httpException;
        }
        s params = new s();
        params.b("grant_type", "refresh_token");
        params.b("scope", credentials.getScope());
        params.b("refresh_token", tokenResponse.getRefreshToken());
        httpClient.a(buildUrl("/oauth/refresh"), params, new d.e.a.a.c_2() {

            @Override
            public void a(int statusCode, e.a.a.a.e_2[] headers, byte[] response) {
                try {
                    saveTokenResponse(new String(response, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                requestHandler.sendRequest();
            }

            @Override
            public void b(int statusCode, e.a.a.a.e_2[] headers, byte[] response, Throwable error) {
                handleAuthError(error);
            }

        });
    }

    private void handleAuthFailure(HttpException httpException) {
        clearTokenResponse();
        Intent intent = new Intent(AppData.getLogoutAction(context));
        context.sendBroadcast(intent);
        Log.w(TAG, "Authentication failed, forcing logout, code: " + httpException.getStatusCode() + " response: " + httpException.getResponseBody(), httpException);
    }

    private void handleAuthError(Throwable error) {
        clearTokenResponse();
        Intent intent = new Intent(AppData.getLogoutAction(context));
        context.sendBroadcast(intent);
        Log.w(TAG, "Authentication failed, forcing logout, error: " + error.getMessage());
    }

    public static final void init(Context context) {
        instance = new DashboardClient(context);
    }

    private void saveCredentials(Credentials credentials) {
        Credentials stored = new Credentials(credentials.getScope(), credentials.getUsername(), null, credentials.getDeviceId());
        preferences.edit().putString("token_auth", JsonUtils.getGson().a(stored)).commit();
        this.credentials = stored;
    }

    private void saveTokenResponse(String tokenResponseJson) {
        preferences.edit().putString("token_response", tokenResponseJson).commit();
        tokenResponse = new TokenResponse(tokenResponseJson);
    }

    private e.a.a.a.e_2[] getAuthHeaders() {
        return new e.a.a.a.e_2[] {new e.a.a.a.t0.b_2("Authorization", "Bearer " + getTokenResponse().getAccessToken())};
    }

    private TokenResponse loadTokenResponse() {
        String tokenResponseJson = preferences.getString("token_response", null);
        if (tokenResponseJson == null) {
            return null;
        }
        else {
            return JsonUtils.getGson().a(tokenResponseJson, TokenResponse.class);
        }
    }

    private void updateContext(Context context) {
        if (!context.equals(this.context)) {
            this.context = context;
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        }
    }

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

    public r execute(DashboardRequest request, d.e.a.a.c_2 responseHandler) {
        return executeRequest(httpClient, request, responseHandler);
    }

    @Deprecated
    public String executeSync(DashboardRequest request) throws HttpException, IOException {
        SyncResponseHandler responseHandler = new SyncResponseHandler();
        executeRequest(httpClient, request, responseHandler);
        return responseHandler.getResultOrThrow();
    }

    public void authenticate(Credentials credentials) throws HttpException, IOException {
        if (!isInitialized()) {
            throw new IllegalStateException("Call init first.");
        }
        s params = new s();
        params.b("grant_type", "password");
        params.b("scope", credentials.getScope());
        params.b("username", credentials.getUsername());
        params.b("password", d.d.d.a.b(credentials.getPassword().getBytes(), false));
        params.b("device_id", credentials.getDeviceId());
        SyncResponseHandler responseHandler = new SyncResponseHandler();
        httpClient.a(buildUrl("/oauth/authenticate"), params, responseHandler);
        try {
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

    private class RequestHandler extends d.e.a.a.c_2 {

        // Stays true until a token refresh has been attempted for this request
        private boolean retried = true;
        private d.e.a.a.a transport;
        private DashboardRequest request;
        private d.e.a.a.c_2 callback;

        public RequestHandler(d.e.a.a.a transport, DashboardRequest request, d.e.a.a.c_2 callback) {
            this.transport = transport;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void a(int statusCode, e.a.a.a.e_2[] headers, byte[] response) {
            callback.a(statusCode, headers, response);
        }

        @Override
        public void b(int statusCode) {
            super.b(statusCode);
        }

        @Override
        public void b(int statusCode, e.a.a.a.e_2[] headers, byte[] response, Throwable error) {
            Log.d(TAG, "Error on service: " + request.toString() + " HTTP Status: " + statusCode, error);
            if (statusCode == 401 && request.isAuthenticationRequired() && retried) {
                retried = false;
                try {
                    refreshToken(this);
                }
                catch (HttpException e) {
                    callback.b(e.getStatusCode(), headers, e.getResponseBody().getBytes(), e.getErrorCause());
                }
                catch (IOException e) {
                    callback.b(0, null, null, e);
                }
            }
            else {
                callback.b(statusCode, headers, response, error);
            }
        }

        public r sendRequest() {
            if (request.isAuthenticationRequired()) {
                if (hasTokenResponse()) {
                    request.addHeaders(getAuthHeaders());
                }
            }
            else {
                request.addHeader(new String(d.d.d.a.a("WC1EZXZpY2V0b2tlbg==")), new String(d.d.d.a.a("c2VjcmV0X2RldmljZV90b2tlbg==")));
                request.addHeader("X-Device-Id", AppData.getInstance(context).getDeviceUuid());
            }
            switch (request.getMethod()) {
                case POST:
                    s formParams = request.getFormParams();
                    if (formParams != null) {
                        return transport.a(context, buildUrl(request.getUrl()), request.getHeaders(), request.getFormParams(), request.getContentType(), this);
                    }
                    else {
                        return transport.a(context, buildUrl(request.getUrl()), request.getHeaders(), request.getBody(), request.getContentType(), this);
                    }
                case GET:
                    return transport.a(context, buildUrl(request.getUrl()), request.getHeaders(), request.getFormParams(), this);
                default:
                    throw new IllegalArgumentException("Method not supported.");
            }
        }
    }
}
