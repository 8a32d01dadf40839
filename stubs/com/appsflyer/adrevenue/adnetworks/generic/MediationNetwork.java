// Stand-in for AppsFlyer Ad Revenue's MediationNetwork (the AppsFlyer SDK can't be had here).
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork { applovinmax, googleadmob }
