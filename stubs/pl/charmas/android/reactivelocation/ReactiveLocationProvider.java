// Stand-in for ReactiveLocationProvider (reactive wrapper of Google Play services' location APIs).
// Play services isn't on the device: locations come from Android's LocationManager, the settings
// check looks at its providers, and geofences are kept here by request id with their PendingIntent.
// On a phone Play services starts that PendingIntent when a geofence is crossed; here the one
// trying the app sends that intent.
package pl.charmas.android.reactivelocation;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {

    private final LocationManager locationManager;
    private final Map<String, PendingIntent> geofences = new HashMap<String, PendingIntent>();

    public ReactiveLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers; completes empty when there is none. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                Location last = null;
                for (String provider : enabledProviders()) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
                if (last != null) {
                    subscriber.onNext(last);
                }
                subscriber.onCompleted();
            }
        });
    }

    /** The enabled providers' updates on the main looper, completing after the request's number of updates. */
    public Observable<Location> getUpdatedLocation(final LocationRequest locationRequest) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationListener listener = new LocationListener() {
                    private int count = 0;

                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
                        // All providers share one count: with GPS and network both on and
                        // getNumUpdates() of 2, one fix from each completes the stream, where the
                        // fused provider gives a single stream.
                        if (++count >= locationRequest.getNumUpdates()) {
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        locationManager.removeUpdates(listener);
                    }
                }));
                for (String provider : enabledProviders()) {
                    // Only the request's interval and smallest displacement reach LocationManager;
                    // its priority and fastest interval, which the fused provider honours, are
                    // ignored.
                    locationManager.requestLocationUpdates(provider, locationRequest.getInterval(),
                            locationRequest.getSmallestDisplacement(), listener, Looper.getMainLooper());
                }
            }
        });
    }

    /** SUCCESS when a location provider is on, RESOLUTION_REQUIRED when none is. */
    public Observable<LocationSettingsResult> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        return Observable.fromCallable(new Callable<LocationSettingsResult>() {
            @Override
            public LocationSettingsResult call() {
                // The request's content is ignored, so any provider that is on counts as success,
                // whereas Play services checks the settings the request asks for, such as high
                // accuracy needing GPS.
                int statusCode = enabledProviders().isEmpty()
                        ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED : LocationSettingsStatusCodes.SUCCESS;
                return new LocationSettingsResult(new Status(statusCode));
            }
        });
    }

    public Observable<Status> addGeofences(final PendingIntent geofenceTransitionPendingIntent, final GeofencingRequest request) {
        return Observable.fromCallable(new Callable<Status>() {
            @Override
            public Status call() {
                for (Geofence geofence : request.getGeofences()) {
                    geofences.put(geofence.getRequestId(), geofenceTransitionPendingIntent);
                }
                return new Status(LocationSettingsStatusCodes.SUCCESS);
            }
        });
    }

    public Observable<Status> removeGeofences(final List<String> requestIds) {
        return Observable.fromCallable(new Callable<Status>() {
            @Override
            public Status call() {
                geofences.keySet().removeAll(requestIds);
                return new Status(LocationSettingsStatusCodes.SUCCESS);
            }
        });
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<String>(locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }
}
