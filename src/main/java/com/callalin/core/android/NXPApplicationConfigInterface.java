package com.callalin.core.android;

/**
 * The SDK's settings, as the rest of the SDK reads them.
 */
public interface NXPApplicationConfigInterface {

    /**
     * The game servers; each has its own URL under the configured server URL.
     */
    enum ServerType {
        Bolt,
        Inface,
        Community,
        Push,
        Patch,
        Analytics,
        BatchNotice,
        Stamp
    }

    String getServiceId();

    String getStoreType();

    String getServerURL(ServerType serverType);
}
