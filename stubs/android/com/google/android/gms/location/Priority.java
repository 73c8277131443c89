/*
 * Stand-in for the fused location service of Google Play services, which cannot run here: only the
 * members the app calls, answered from android.location.LocationManager.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {
    }
}
