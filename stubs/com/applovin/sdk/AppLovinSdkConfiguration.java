// Stand-in for AppLovin's SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration); not AppLovin's code.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
