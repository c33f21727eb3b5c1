// Stand-in for Google Play services Base (com.google.android.gms.common.api): names an API a
// GoogleApiClient is built with (LocationServices.API, Auth.GOOGLE_SIGN_IN_API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
