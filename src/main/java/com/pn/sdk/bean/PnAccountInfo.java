/*
 * Holds one account's fields as fixed values, with no setters, so a changed account needs a new
 * instance.
 */
package com.pn.sdk.bean;

/**
 * The signed-in account, as PnJwtUtil reads it from the saved jwt.
 */
public class PnAccountInfo {
    /**
     * The whole saved token text, not only its decoded payload.
     */
    private final String jwt;
    private final String uid;
    /**
     * PnJwtUtil fills age and guest with optInt, so a field missing from the payload reads as 0,
     * and missing text fields read as "".
     */
    private final int age;
    private final String idmd5;
    private final int guest;
    private final String identifier;
    private final String provider;

    public PnAccountInfo(String jwt, String uid, int age, String idmd5, int guest, String identifier, String provider) {
        this.jwt = jwt;
        this.uid = uid;
        this.age = age;
        this.idmd5 = idmd5;
        this.guest = guest;
        this.identifier = identifier;
        this.provider = provider;
    }

    public String getJwt() {
        return jwt;
    }

    public String getUid() {
        return uid;
    }

    public int getAge() {
        return age;
    }

    public String getIdmd5() {
        return idmd5;
    }

    public int getGuest() {
        return guest;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProvider() {
        return provider;
    }
}
