// Stand-in for Amazon APS's DTBAdNetwork: the mediation the bid is for.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
