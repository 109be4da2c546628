/*
 * Plain stand-in for the ad service's request (play-services-ads is not served here): it carries
 * nothing, and AdView's stand-in loads no ad with it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
