/*
 * Collects a snapshot of device facts at construction and serializes it as JSON with fixed keys.
 * Model, OS, market, locale and advertising id are read once; refreshDeviceState re-reads only
 * battery, free storage and free memory, so call it before toJson when those must be current.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    private String adId;
    private String model;
    private int btState;
    private float btLevel;
    private long freeSpace;
    private long freeMemory;
    private String country;
    private String language;
    private String market;
    private String osVersion;

    DeviceInfo(Context context) {
        // The advertising id arrives through a callback that writes the field, so toJson reports
        // null for it until that callback has run.
        DeviceInfoHelper.requestAdId(context, id -> DeviceInfo.this.adId = id);

        model = DeviceInfoHelper.getModel();

        osVersion = DeviceInfoHelper.getOsVersion();

        market = DeviceInfoHelper.getMarket(context);

        country = DeviceInfoHelper.getCountry();
        language = DeviceInfoHelper.getLanguage();

        // One battery intent feeds both state and level, so the two readings come from the same
        // snapshot.
        Intent batteryStatus = DeviceInfoHelper.getBatteryIntent(context);

        btState = DeviceInfoHelper.getBatteryState(batteryStatus);
        btLevel = DeviceInfoHelper.getBatteryLevel(batteryStatus);
        freeSpace = StorageHelper.getFreeSpace(context);
        freeMemory = DeviceInfoHelper.getFreeMemory(context);
    }

    String getCountry() {
        return country;
    }

    void refreshDeviceState(Context context) {
        Intent batteryStatus = DeviceInfoHelper.getBatteryIntent(context);

        btState = DeviceInfoHelper.getBatteryState(batteryStatus);
        btLevel = DeviceInfoHelper.getBatteryLevel(batteryStatus);
        freeSpace = StorageHelper.getFreeSpace(context);
        freeMemory = DeviceInfoHelper.getFreeMemory(context);
    }

    String getMarket() {
        return market;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("model", model);
            json.put("bt_state", btState);
            json.put("bt_level", btLevel);
            json.put("free_space", freeSpace);
            json.put("free_mem", freeMemory);
            json.put("country", country);
            json.put("language", language);
            json.put("market", market);
            json.put("adid", adId);
            json.put("os_ver", osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
