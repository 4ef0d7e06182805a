// Stand-in for the ad service's request type: there is no ad service here, so a request carries
// nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every stand-in load reports: the service had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
