/*
 * A Robolectric shadow for GoogleApiAvailability whose availability check returns the static
 * result, so each test picks success or a failure code before the code under test asks.
 */
package com.callalin.platform.ui.push;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in, under Robolectric, for Google Play services installed on the device (Robolectric's
 * shadows-playservices is not served here): the availability check answers what a test sets.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesOnDevice {

    /**
     * Static and shared by every test in the process, so each test that depends on it sets it
     * first.
     */
    public static int result = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
