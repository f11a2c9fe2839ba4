// Stand-in for AppLovin MAX's ad error (com.applovin.mediation.MaxError); not AppLovin's code.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    String getMediatedNetworkErrorMessage();
}
