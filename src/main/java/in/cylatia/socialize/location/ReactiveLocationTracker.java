/*
 * Tracks the device location and keeps event geofences registered through the reactive wrapper
 * over Play Services location. init builds a cold location observable: the last known fix, or,
 * when periodicUpdates is set, a settings check followed by high-accuracy updates. onStart
 * subscribes to it only when the stored fix time is at least five minutes old. Each fix passes
 * through LocationToStringFunc, which reverse-geocodes the locality, posts the coordinates to the
 * server to activate nearby events and records the fix time. Geofences are built from event rows,
 * sent to ReactiveGeoFenceService and kept as JSON in preferences and in an in-memory list so they
 * can be removed later.
 */
package in.cylatia.socialize.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.rest.PostLocationTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.LocationUtils;
import in.cylatia.socialize.util.MatchUtils;
import in.cylatia.socialize.util.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ReactiveLocationTracker {

    private final String LOG_TAG = ReactiveLocationTracker.class.getSimpleName();
    /**
     * Milliseconds between requested location updates.
     */
    private static final int UPDATE_INTERVALS = 1000;
    /**
     * The update request stops after this many fixes, so the counter appended in onStart and
     * getCurrentLocation only reaches 0 and 1.
     */
    private static final int NUMBER_OF_UPDATES = 2;
    /**
     * Minutes; onStart turns it into milliseconds as 5 * 60 * 1000 = 300000.
     */
    private static final int LOCATION_UPDATE_IDLE_PERIOD = 5;
    /**
     * Request code passed to startResolutionForResult, so the hosting activity gets it back in its
     * activity result.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0;
    private ReactiveLocationProvider locationProvider;
    private LocationRequest locationRequest;
    private Observable<Location> lastKnownLocationObservable;
    private Observable<Location> locationUpdatesObservable;
    private Subscription lastKnownLocationSubscription;
    private Subscription updatableLocationSubscription;
    private Date lastUpdateTaken = null;

    private Context context = null;
    private Activity activity = null;

    /**
     * Static, so the value written by the most recent constructor is shared by every instance.
     */
    private static boolean periodicUpdates = false;    // Does not want continous location updates

    /**
     * Preferences file holding one JSON-serialised NamedGeofence per geofence id.
     */
    private SharedPreferences eventPrefs = null;
    /**
     * In-memory mirror of eventPrefs, filled by loadGeofencesFromPrefs and changed alongside each
     * preferences edit.
     */
    private List<NamedGeofence> activeNamedGeofences = null;

    private static ReactiveLocationTracker INSTANCE = null;

    /**
     * Leaves context null, so init, onStart and the geofence methods need the three-argument
     * constructor.
     */
    public ReactiveLocationTracker() {

    }

    public ReactiveLocationTracker(Context context, Activity activity, boolean periodicUpdates) {
        this.context = context;
        this.activity = activity;
        this.periodicUpdates = periodicUpdates;
        this.init();
    }

    /**
     * Later calls return the first instance and ignore their arguments, so the first caller's
     * context, activity and mode stay in effect.
     */
    public static ReactiveLocationTracker getInstance(Context context, Activity activity, boolean periodicUpdates) {
        if (INSTANCE == null) {
            INSTANCE = new ReactiveLocationTracker(context, activity, periodicUpdates);
        }
        return INSTANCE;
    }

    /**
     * Builds the observables without subscribing; no location work starts until onStart or
     * getCurrentLocation subscribes.
     */
    public void init() {

        locationProvider = new ReactiveLocationProvider(context);

        // Last known location only, unless periodic updates are requested
        if (!periodicUpdates){
            lastKnownLocationObservable = locationProvider.getLastKnownLocation();
        }
        else
        {
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(NUMBER_OF_UPDATES)
                    .setInterval(UPDATE_INTERVALS);

            // Checks the device settings against the request first; setAlwaysShow keeps the
            // resolution dialog from offering a never-ask option.
            locationUpdatesObservable = locationProvider.checkLocationSettings(
                    new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest)
                            .setAlwaysShow(true)
                            .build()
            ).doOnNext(new Action1<LocationSettingsResult>() {
                @Override
                public void call(LocationSettingsResult locationSettingsResult) {
                    Status status = locationSettingsResult.getStatus();
                    // Only RESOLUTION_REQUIRED opens the settings dialog on the activity; other
                    // status codes pass through without a prompt.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException th) {
                            Log.e(LOG_TAG, "Error opening settings activity.", th);
                        }
                    }

                }
            }).flatMap(new Func1<LocationSettingsResult, Observable<Location>>() {
                @Override
                public Observable<Location> call(LocationSettingsResult locationSettingsResult) {
                    // Updates are requested whatever the settings result was, so with location
                    // disabled this stream may produce no fixes.
                    return locationProvider.getUpdatedLocation(locationRequest);
                }
            });


        }

        eventPrefs = context.getSharedPreferences(Application.EVENT_GEOFENCES, Context.MODE_PRIVATE);
        activeNamedGeofences = new ArrayList<>();
        // Restores the geofence ids saved earlier so they can still be removed after a restart.
        loadGeofencesFromPrefs();
    }

    public void onStart() {
        boolean isLocationStale = true;

        // Null when no fix time was ever stored or it could not be parsed, which leaves the
        // location marked stale.
        lastUpdateTaken = getLastLocationUpdateTakenTime();

        // The location is stale if the last update is older than LOCATION_UPDATE_IDLE_PERIOD minutes
        if (lastUpdateTaken!=null)
        {
            // Example: last fix at 10:00 gives an idle limit of 10:05; at 10:03 compare is
            // negative and nothing is fetched, from 10:05 on the location is stale.
            Date idlePeriod = new Date((lastUpdateTaken.getTime() + (LOCATION_UPDATE_IDLE_PERIOD * 60 * 1000)));
            Date currentTime = new Date();
            int compare = currentTime.compareTo(idlePeriod);

            if (compare < 0) {
                isLocationStale = false;
            }
        }



        // Fetch the location only when the stored one is stale
        if (isLocationStale)
        {
            if(!periodicUpdates)
            {
                // Subscribing starts the chain; the real work happens in LocationToStringFunc, and
                // the string reaching DisplayLocationString is discarded.
                lastKnownLocationSubscription = lastKnownLocationObservable
                        .map(new LocationToStringFunc())
                        .subscribe(new DisplayLocationString(), new ErrorHandler());
            }
            else{
                updatableLocationSubscription = locationUpdatesObservable.
                        map(new LocationToStringFunc()).
                        map(new Func1<String, String>() {
                            // Per-subscription counter; the first fix gets suffix " 0", the second
                            // " 1".
                            int count = 0;

                            @Override
                            public String call(String s) {
                                return s + " " + (count++);
                            }
                        })
                        .subscribe(new DisplayLocationString(), new ErrorHandler());
            }
        }


    }

    /**
     * Asks for fresh fixes on every call, skipping the staleness check; the subscription is not
     * kept in a field, so onStop does not cancel it.
     */
    public void getCurrentLocation() {


        final LocationRequest singleLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(NUMBER_OF_UPDATES)
                .setInterval(UPDATE_INTERVALS);

        Observable<Location> currentLocationObservable = locationProvider.checkLocationSettings(
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(singleLocationRequest)
                        .setAlwaysShow(true)
                        .build()
        ).doOnNext(new Action1<LocationSettingsResult>() {
            @Override
            public void call(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException th) {
                        Log.e(LOG_TAG, "Error opening settings activity.", th);
                    }
                }

            }
        }).flatMap(new Func1<LocationSettingsResult, Observable<Location>>() {
            @Override
            public Observable<Location> call(LocationSettingsResult locationSettingsResult) {
                return locationProvider.getUpdatedLocation(singleLocationRequest);
            }
        });

        currentLocationObservable.
                map(new LocationToStringFunc()).
                map(new Func1<String, String>() {
                    int count = 0;

                    @Override
                    public String call(String s) {
                        return s + " " + (count++);
                    }
                })
                .subscribe(new DisplayLocationString(), new ErrorHandler());

    }

    /**
     * Clears every stored geofence and rebuilds one per event row from the check-in URI.
     */
    public void prepareLocationServicesForNewUser() {

        // Go through all activeNamedGeofences and remove them
        removeGeofences(new ArrayList<NamedGeofence>(activeNamedGeofences));

        // Get all event details from DB and create geoFences and store them
        Cursor curEventDetails = context.getContentResolver().query(SocializeContract.EventEntry.buildEventWithCheckIn(),
                null,       // no projection needed
                null,
                null,
                null);

        while(curEventDetails.moveToNext())
        {
            Integer eventId = curEventDetails.getInt(curEventDetails.getColumnIndexOrThrow("event_id"));
            NamedGeofence namedGeofence = new NamedGeofence(eventId);
            namedGeofence.name =  curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("event_name"));
            // A null or non-numeric date or time column throws NumberFormatException out of this
            // method.
            namedGeofence.eventDate = Long.parseLong(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("event_date")));
            namedGeofence.eventStartTIme = Long.parseLong(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("start_time")));
            namedGeofence.eventEndTime = Long.parseLong(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("end_time")));
            if (curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("latitude")) != null)
                namedGeofence.latitude = Double.parseDouble(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("latitude")));
            if (curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("longitude")) != null)
                namedGeofence.longitude = Double.parseDouble(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("longitude")));
            // Fixed radius for every event here, unlike createGeofenceForAnEvent, which reads the
            // radius column.
            namedGeofence.radius = 200f;

            // Events without both coordinates get no geofence.
            if ((namedGeofence.latitude != null) && (namedGeofence.longitude != null)) {
                addGeofence(namedGeofence);
            }

        }
        curEventDetails.close();

    }

    /**
     * Adds a geofence only when the query returns exactly one row; zero or several rows add
     * nothing.
     */
    public void createGeofenceForAnEvent(Integer eventId) {

        // Get the details from event entry based on event ID
        Cursor curEventDetails = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                null,       // no projection needed
                null,
                new String[]{eventId.toString()},
                null);
        if (curEventDetails.getCount()==1)
        {
            curEventDetails.moveToPosition(0);
            NamedGeofence namedGeofence = new NamedGeofence(eventId);
            namedGeofence.name =  curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("event_name"));
            namedGeofence.eventDate = Long.parseLong(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("event_date")));
            namedGeofence.eventStartTIme = Long.parseLong(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("start_time")));
            namedGeofence.eventEndTime = Long.parseLong(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("end_time")));
            if (curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("latitude")) != null)
                namedGeofence.latitude = Double.parseDouble(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("latitude")));
            if (curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("longitude")) != null)
                namedGeofence.longitude = Double.parseDouble(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("longitude")));
            if (curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("radius")) != null)
                namedGeofence.radius = Float.parseFloat(curEventDetails.getString(curEventDetails.getColumnIndexOrThrow("radius")));

            // The radius check matters here because the radius comes from a nullable column rather
            // than a fixed value.
            if ((namedGeofence.latitude!=null) && ((namedGeofence.longitude!=null) &&(namedGeofence.radius!=null)) )
                addGeofence(namedGeofence);

        }
        curEventDetails.close();
    }


    /**
     * Remove-then-add keyed by namedGeofence.id, so calling this twice for one event leaves a
     * single registration.
     */
    public void addGeofence(final NamedGeofence namedGeofence) {
        Geofence geofence = namedGeofence.geofence();
        final GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .build();
        if (geofencingRequest == null)
        {
            Log.d(LOG_TAG, "geo fencing request got null");
            return;
        }
        Intent intent = new Intent(context, ReactiveGeoFenceService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for every
        // geofence, so all transitions reach ReactiveGeoFenceService.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only this event's own earlier geofence is removed, by request id, before it is added again.
        locationProvider.removeGeofences(Collections.singletonList(namedGeofence.id))
                .flatMap(new Func1<Status, Observable<Status>>() {
                    @Override
                    public Observable<Status> call(Status pendingIntentRemoveGeofenceResult) {
                        // Adding waits for the removal to emit; if removal errors, the add is
                        // skipped and the error handler below logs it.
                        return locationProvider.addGeofences(pendingIntent, geofencingRequest);
                    }
                })
                .subscribe(new Action1<Status>() {
                    @Override
                    public void call(Status addGeofenceResult) {
                        // Runs for any Status emitted, whether or not isSuccess is true, and the
                        // preferences entry for this id is replaced.
                        addGeofenceToPrefs(namedGeofence);
                        Log.d(LOG_TAG, "Geofence added, success: " + addGeofenceResult.isSuccess());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(LOG_TAG, "Error adding geofence.", throwable);

                    }
                });
    }

    /**
     * Only the id is needed for removal, so a NamedGeofence built from the event id alone is
     * enough.
     */
    public void removeGeofenceOfAnEvent(Integer eventId)
    {
        List<NamedGeofence> namedGeofencesToRemove = new ArrayList<NamedGeofence>();
        NamedGeofence namedGeofence = new NamedGeofence(eventId);
        namedGeofencesToRemove.add(namedGeofence);
        removeGeofences(namedGeofencesToRemove);
    }


    public void removeGeofences(final List<NamedGeofence> namedGeofencesToRemove) {
        List<String> removeIds = new ArrayList<>();
        for (NamedGeofence namedGeofence : namedGeofencesToRemove) {
            removeIds.add(namedGeofence.id);
        }
        // Preferences and the in-memory list change only after the provider emits; on error both
        // keep the entries.
        locationProvider.removeGeofences(removeIds).subscribe(new Action1<Status>() {
            @Override
            public void call(Status status) {
                Log.d(LOG_TAG, "Geofences removed.");
                removeGeofencesFromPrefs(namedGeofencesToRemove);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d(LOG_TAG, "Error removing geofences", throwable);

            }
        });
    }


    public void onStop() {
        // Whichever subscription onStart made is cancelled; onStart makes it again while the
        // location is stale.
        if(updatableLocationSubscription != null){
            // Only one subscription is cancelled: when updatableLocationSubscription is set,
            // lastKnownLocationSubscription is left as it is.
            updatableLocationSubscription.unsubscribe();
        }else if(lastKnownLocationSubscription != null){
            lastKnownLocationSubscription.unsubscribe();
        }
    }


    /**
     * Runs once for each fix the subscribed observable emits, and does its work as side effects
     * before returning a display string.
     */
    public class LocationToStringFunc implements Func1<Location, String> {
        @Override
        public String call(Location location) {
            String text;
            if (location != null) {
                // Store the locality of the location as the user's current location
                try {
                Geocoder coder = new Geocoder(context, Locale.getDefault());
                // Asks for at most one address; the Geocoder call may block on the network.
                List<Address> addressList = coder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1

                );
                // An empty result leaves the previously stored locality in place.
                if(addressList.size() > 0){
                    Address currentAddress = addressList.get(0);
                    String loc = currentAddress.getLocality();
                    LocationUtils.setUserCurrentLocation(context,loc);
                }
                } catch (IOException e) {
                    // Geocoding failure is only printed; the server post and the timestamp update
                    // below still happen.
                    e.printStackTrace();
                }
                PostLocationTask locationTask = new PostLocationTask(context,
                        new AsyncResponse() {   // AsyncResponse object
                            @Override
                            public void processFinish(Object output) {
                                // The server output is expected to be the list of active event ids
                                // for this location.
                                List<Integer> eventIdList = (List<Integer>)output;
                                EventUtils.updateActiveEventsListManually(context, eventIdList);

                                // Update the match tab from the list of active events returned
                                // by the server when an event is checked in.
                                Integer checkedInEventId = EventUtils.getCheckedInEvent(context);
                                // Tab 1 with the button flag set and a non-zero checked-in event
                                // refreshes the match tab; the flag is cleared on both branches so
                                // the result shows once per press.
                                if ((Common.whichTabSelected==1) && (Common.isBtnNotInAnyEvent) && (checkedInEventId != 0 ))
                                {
                                    // Prefers the match tab's own context when it is registered,
                                    // falling back to this tracker's context.
                                    if (Common.matchTabContext!=null)
                                    {
                                        MatchUtils.updateMatchTabView(Common.matchTabContext, checkedInEventId);
                                    }
                                    else
                                        MatchUtils.updateMatchTabView(context, checkedInEventId);
                                    Common.isBtnNotInAnyEvent = false;
                                }
                                else if (Common.isBtnNotInAnyEvent)
                                {
                                    Toast.makeText(context,
                                            "No active event found around you.",
                                            Toast.LENGTH_SHORT).show();
                                    Common.isBtnNotInAnyEvent = false;
                                }


                            }
                        }
                );


                // Sends latitude, longitude and the logged-in user's id with the ACTIVATE_EVENTS
                // operation.
                locationTask.execute(Application.LOCATION_OPS.ACTIVATE_EVENTS.toString(),
                        new in.cylatia.socialize.model.Location(
                                location.getLatitude(),
                                location.getLongitude(),
                                UserUtils.getLoggedInUser(context).getUserId()
                        ));


                // This timestamp is what onStart compares against, so each processed fix postpones
                // the next automatic fetch by five minutes.
                setLastLocationUpdateTakenTime(new Date());
                // Example output: "12.97 77.59 (15.0)" for latitude, longitude and accuracy.
                text = location.getLatitude() + " " + location.getLongitude() + " (" + location.getAccuracy() + ")";
            } else {
                // A null location skips geocoding, posting and the timestamp update, so the next
                // onStart still sees the old time.
                text = "no location available";
            }
            return text;
        }
    }

    /**
     * Errors from any location stream are logged at debug level and end that subscription.
     */
    private class ErrorHandler implements Action1<Throwable> {
        @Override
        public void call(Throwable throwable) {
            Log.d(LOG_TAG, "Error occurred", throwable);
        }
    }

    /**
     * Terminal subscriber; the location string is not used further.
     */
    public class DisplayLocationString implements Action1<String>{
        @Override
        public void call(String res) {
        }
    }

    private void loadGeofencesFromPrefs() {
        Gson gsonObject = new Gson();
        Map<String, ?> eventDetailsMap = eventPrefs.getAll();
        for (Map.Entry<String, ?> entry : eventDetailsMap.entrySet()) {
            // Each value is read as a string; entries without a string value are skipped.
            String jsonEventDetails = eventPrefs.getString(entry.getKey(),null);
            if(jsonEventDetails != null)
            {
                NamedGeofence namedGeofence = gsonObject.fromJson(jsonEventDetails, NamedGeofence.class);
                activeNamedGeofences.add(namedGeofence);
            }
        }
    }

    /**
     * The key is the geofence id, so storing again for the same id overwrites the earlier JSON.
     */
    private void addGeofenceToPrefs(NamedGeofence namedGeofence) {
        Gson gsonObject = new Gson();
        activeNamedGeofences.add(namedGeofence);
        String jsonEventDetails = gsonObject.toJson(namedGeofence);
        SharedPreferences.Editor editor = eventPrefs.edit();
        editor.putString(namedGeofence.id,jsonEventDetails);
        editor.apply();
    }

    private void removeGeofencesFromPrefs(List<NamedGeofence> namedGeofencesToRemove) {
        SharedPreferences.Editor editor = eventPrefs.edit();
        for (NamedGeofence namedGeofence : namedGeofencesToRemove) {
            try {
                editor.remove(namedGeofence.id);
                activeNamedGeofences.remove(namedGeofence);
                // Each removal is applied on its own; a failure for one id is logged and the loop
                // goes on to the next.
                editor.apply();
            }
            catch (Exception ex)
            {
                Log.e(LOG_TAG,"Unable to remove geofence for an event. eventId : "+namedGeofence.id);
            }
        }
    }

    // Returns the last timestamp when location was obtained
    public Date getLastLocationUpdateTakenTime(){

        // The time is stored as epoch milliseconds in string form under "lastlocationUpdateTime".
        Date date = null;
        SharedPreferences userLocationPreferences =
                context.getSharedPreferences("UserLocation",
                        Context.MODE_PRIVATE);
        String lastUpdateDate =
                userLocationPreferences.getString("lastlocationUpdateTime",null);
        if(lastUpdateDate!=null)
            try{
                long dateInMilli = Long.parseLong(lastUpdateDate);
                date = new Date(dateInMilli);
            }catch (Exception e){
                Log.d(LOG_TAG, "Failed parsing lastUpdateDate");
            }
        return date;
    }


    /**
     * A null date writes nothing; commit saves synchronously, so a following read sees the new
     * time.
     */
    public void setLastLocationUpdateTakenTime(Date date){
        SharedPreferences userLocationPreferences =
                context.getSharedPreferences("UserLocation",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = userLocationPreferences.edit();
        if(date!=null){
            prefsEditor.putString("lastlocationUpdateTime",String.valueOf(date.getTime()));
            prefsEditor.commit();
        }
    }


}
