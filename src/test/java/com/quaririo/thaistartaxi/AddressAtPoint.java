package com.quaririo.thaistartaxi;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder for the map tests: the address it gives names the point asked for.
 */
@Implements(Geocoder.class)
public class AddressAtPoint {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.ROOT);
        address.setFeatureName("จุด " + latitude + "," + longitude);
        return Collections.singletonList(address);
    }
}
