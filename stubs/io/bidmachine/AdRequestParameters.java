// Stand-in for BidMachine's AdRequestParameters (the parameters of an ad request); no member is called.
package io.bidmachine;

public class AdRequestParameters {
}
