// Stand-in for the ad SDK's load error, which no registry here serves; not the SDK itself.
package com.google.android.gms.ads;

public class LoadAdError {
}
