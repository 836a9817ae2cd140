// Stand-in for AWS Cognito sign-in: the storage stand-in is local files, so there is no identity to fetch or token to renew.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    public void refresh() {
        // Local storage issues no tokens, so nothing expires and there is nothing to renew.
    }
}
