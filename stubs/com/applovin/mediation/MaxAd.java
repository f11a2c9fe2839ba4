// Stand-in for AppLovin MAX's ad handle (com.applovin.mediation.MaxAd); not AppLovin's code.
package com.applovin.mediation;

public interface MaxAd {
}
