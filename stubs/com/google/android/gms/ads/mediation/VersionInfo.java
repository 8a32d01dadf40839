// Stand-in for Google Mobile Ads' mediation VersionInfo: an adapter's or SDK's version (major, minor, micro).
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
