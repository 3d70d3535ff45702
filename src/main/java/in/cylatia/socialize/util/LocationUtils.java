/*
 * Keeps the user's city in the "UserLocation" preferences and runs a one-time location setup,
 * guarded by a flag in the STARTUP preferences. getUserCurrentLocation returns the saved city, or
 * a value looked up with Geocoder when none is saved. setUserCurrentLocation is the only method
 * here that stores a city.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    private static final String LOG_TAG = LocationUtils.class.getSimpleName();
    /**
     * These coordinates are used only for the reverse-geocode lookup made when no city is saved.
     */
    private static final Double DEFAULT_LATITUDE =  12.9667;
    private static final Double DEFAULT_LONGITUDE = 77.5667;

    /**
     * Runs the tracker's setup only while the loadGeofencesForEvent flag is true, which it is not
     * by default, and then clears the flag. The flag is cleared after the setup, so if the setup
     * throws, the flag stays set and the setup runs again on the next call.
     */
    public static void prepareLocationServicesForNewUser(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.STARTUP,
                Context.MODE_PRIVATE);

        Boolean loadGeofencesForEvent = sharedpreferences.getBoolean("loadGeofencesForEvent",false);

        if(loadGeofencesForEvent) {
            Common.locationTracker.prepareLocationServicesForNewUser();

            SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
            prefsEditor.putBoolean("loadGeofencesForEvent", false);
            prefsEditor.commit();
        }
    }

    /**
     * Returns the saved city. If none is saved, it reverse-geocodes the default coordinates, and
     * on IOException it falls back to "Bengaluru". The result is not saved, and it stays null if
     * no address is found or the geocoder gives none.
     */
    public static String getUserCurrentLocation(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("UserLocation",
                Context.MODE_PRIVATE);

        String loc = sharedpreferences.getString("userLocation", null);

        if(loc == null) {
            try {
                Geocoder geocoder;
                List<Address> addresses = null;
                geocoder = new Geocoder(context, Locale.getDefault());
                // getFromLocation does blocking I/O and asks for at most one address. It throws
                // IOException when the lookup fails, which leads to the fallback below.
                addresses = geocoder.getFromLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, 1);

                if (addresses != null && addresses.size() > 0) {
                        loc = addresses.get(0).getLocality();
                        Log.d(LOG_TAG, "Default Location Used: " + addresses.get(0).getLocality());
                }

            } catch (IOException e1) {
                loc = "Bengaluru";
                Log.d(LOG_TAG, "Failed getting default Location. Using 'Bengaluru' as default location.");
            }
        }

        return loc;
    }

    /**
     * A null city is ignored and the saved value is kept. No commit happens in that case.
     */
    public static void setUserCurrentLocation(Context context, String city) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("UserLocation",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();

        if(city != null) {
            prefsEditor.putString("userLocation", city);
            prefsEditor.commit();
        }

    }
}
