package com.pn.sdk.utils;

/**
 * Receives the device id once PnUtils.initDeviceId has it.
 */
public interface IDeviceIdListener {
    void onDeviceId(String deviceId);
}
