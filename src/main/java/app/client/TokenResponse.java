/*
 * Parses a token JSON response and keeps the access token, the refresh token and the raw text,
 * which toString returns.
 */
package app.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TokenResponse {

    private String accessToken;
    private String refreshToken;
    private String rawJson;

    /**
     * Throws if the JSON is not an object or lacks any of access_token, token_type, expires_in or
     * refresh_token. token_type and expires_in are read but not kept, and expires_in must be
     * numeric.
     */
    public TokenResponse(String json) {
        this.rawJson = json;
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(json).getAsJsonObject();
        accessToken = obj.getAsJsonPrimitive("access_token").getAsString();
        obj.getAsJsonPrimitive("token_type").getAsString();
        obj.getAsJsonPrimitive("expires_in").getAsLong();
        refreshToken = obj.getAsJsonPrimitive("refresh_token").getAsString();
        System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Equality and hashing compare only the two tokens and ignore the raw JSON text.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TokenResponse))
            return false;
        TokenResponse other = (TokenResponse) obj;
        if (accessToken == null) {
            if (other.accessToken != null)
                return false;
        }
        else if (!accessToken.equals(other.accessToken))
            return false;
        if (refreshToken == null) {
            if (other.refreshToken != null)
                return false;
        }
        else if (!refreshToken.equals(other.refreshToken))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accessToken == null) ? 0 : accessToken.hashCode());
        result = prime * result + ((refreshToken == null) ? 0 : refreshToken.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return rawJson;
    }
}
