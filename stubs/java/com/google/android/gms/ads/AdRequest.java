// Stand-in for the ad SDK's ad request, which no registry here serves; not the SDK itself.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
