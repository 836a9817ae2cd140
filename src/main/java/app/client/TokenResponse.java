package app.client;

import d.c.c.n;
import d.c.c.p;

public class TokenResponse {

    private String accessToken;
    private String refreshToken;
    private String rawJson;

    public TokenResponse(String json) {
        this.rawJson = json;
        p parser = new p();
        n obj = parser.a(json).h();
        accessToken = obj.b("access_token").j();
        obj.b("token_type").j();
        obj.b("expires_in").q();
        refreshToken = obj.b("refresh_token").j();
        System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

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
