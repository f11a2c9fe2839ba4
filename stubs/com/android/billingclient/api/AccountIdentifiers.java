// Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient.api); not Google's code.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** The profile id handed to the billing flow, or null when none was. */
    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
