/*
 * Runs the app's entry screen. On create it loads the shared Roboto typefaces into Common,
 * installs an HTTP response cache and starts trackers for the Facebook access token and profile.
 * If the "AppUser" preferences hold a token and a logged-in user exists, it posts the token again,
 * opens FirstScreen at once and opens SocializeMainTab after a delay. Otherwise the view clears
 * the stored token and animates the logo around the login button. A successful login either
 * revokes permissions when any were declined, or stores the token, builds a User from the Graph
 * "/me" fields, creates it at the server and moves to EditProfile; the sharedPref and prefsEditor
 * fields are reassigned by several of these callbacks.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.gcm.GCMManager;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.rest.FetchUserTask;
import in.cylatia.socialize.rest.PostAccessTokenTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.ConnectionDetector;
import in.cylatia.socialize.util.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityFragment extends Fragment {

    private final String LOG_TAG = MainActivityFragment.class.getSimpleName();
    /**
     * Built from the Graph response during login and sent to the server; it is also serialized as
     * the fallback when the server copy has no user id.
     */
    private User userProfile = null;
    /**
     * Hidden as soon as a login succeeds and shown again by each failure branch of that login.
     */
    LoginButton loginbutton = null;
    /**
     * Set from Profile.getCurrentProfile() or by a one-shot profile tracker; the Graph callback
     * builds nothing while it is still null.
     */
    Profile fbProfile = null;
    /**
     * Reassigned in several callbacks, but always to the "AppUser" preferences.
     */
    private SharedPreferences sharedPref;
    /**
     * The server callback commits the user profile through whatever editor this field holds at
     * that moment, which is either the login editor or one assigned later by the token tracker.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Created in onCreateView and released in onDestroyView.
     */
    MediaPlayer mp;

    /**
     * Receives activity results through onActivityResult; without it the login button's callback
     * is never called.
     */
    private CallbackManager mCallbackManager;
    /**
     * Started in onCreate and stopped in onStop.
     */
    private AccessTokenTracker mTokenTracker;
    /**
     * May be replaced during login by a one-shot tracker, which then becomes the one that onStop
     * stops.
     */
    private ProfileTracker mProfileTracker;
    private boolean isLoginButtonVisible = true;
    ImageView head1, head2, head3;
    /**
     * Background of the logo image, handed to Common.animateLogo together with the three head
     * images.
     */
    ClipDrawable mImageDrawable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The typefaces are stored in Common before anything else runs; Roboto-Regular is loaded
        // twice, once as the custom font and once as the regular font.
        Common.setMyCustomFont(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));

        Common.setRobotoRegular(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto/Roboto-Regular.ttf"));

        Common.setRobotoMedium(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto/Roboto-Medium.ttf"));

        Common.setRobotoBold(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto/Roboto-Bold.ttf"));

        Common.setRobotoThin(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto/Roboto-Thin.ttf"));

        Common.setRobotoLight(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto/Roboto-Light.ttf"));


        /* Install the HTTP response cache */
        try {
            File httpCacheDir = new File(getActivity().getCacheDir(), "http");
            // 5 × 1024 × 1024 = 5,242,880 bytes.
            long httpCacheSize = 5 * 1024 * 1024; // 5 MiB
            // If installation throws IOException, the error is only logged and startup continues
            // without a cache.
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Log.e(LOG_TAG, "HTTP response cache installation failed:" + e);
        }

        // This must exist before onViewCreated registers the button callback with it.
        mCallbackManager = CallbackManager.Factory.create();

        // Responds to each non-null new token; a null token, as after logout, is ignored.
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                if (newAccessToken != null) {
                    sharedPref = getActivity().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
                    prefsEditor = sharedPref.edit();

                    // Stores String.valueOf of the AccessToken object, not getToken(); the code
                    // elsewhere only checks this entry for null.
                    prefsEditor.putString("access_token", String.valueOf(newAccessToken));

                    // commit() writes synchronously, so the entry is on disk before the token is
                    // posted.
                    prefsEditor.commit();
                    Log.i(LOG_TAG, "Successfully update fb access token.");

                    // The raw token string is kept separately through UserUtils, and that is the
                    // value posted just below.
                    UserUtils.setUserAccessToken(getActivity(), newAccessToken.getToken());

                    PostAccessTokenTask postAccessTokenTask = new PostAccessTokenTask(getActivity());
                    postAccessTokenTask.execute(UserUtils.getUserAccessToken(getActivity()));
                }
            }
        };

        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // A null profile, as after logout, leaves the stored user details untouched.
                if (newProfile != null) {
                    UserUtils.updateLoggedInUserDetails(getActivity(), newProfile);
                }
            }
        };

        // Both trackers start listening here and are stopped in onStop.
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        sharedPref = getActivity().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        String access_token = sharedPref.getString("access_token", null);

        // This is the exact negation of the check in onCreateView, so only one of the two paths
        // runs: here for a returning user, there for a user who must log in.
        if (access_token != null && UserUtils.getLoggedInUser(getActivity()) != null) {

            // Posts the SDK's current token rather than the string kept in preferences, when the
            // SDK has one.
            if (AccessToken.getCurrentAccessToken() != null) {
                PostAccessTokenTask postAccessTokenTask = new PostAccessTokenTask(getActivity());
                postAccessTokenTask.execute(AccessToken.getCurrentAccessToken().getToken());
            }

            // This method will be executed once the timer is over
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // App data is fetched again only when Common reports that its version changed.
                    if(Common.isAppDataVersionChanged(getActivity())) {
                        Common.fetchAppData(getActivity(), false);
                    }
                    UserUtils.updateLoggedInUserDetails(getActivity(), UserUtils.getLoggedInUser(getActivity()).getUserId());
                    // The match list state in Common is reset so that it is treated as stale, with
                    // no last fetch time.
                    Common.isMatchListStale = true;
                    Common.setLastMatchListFetchTime(getActivity(), null);
                    Intent i = new Intent(getActivity(), SocializeMainTab.class);
                    // NEW_TASK together with CLEAR_TASK clears the current task, so
                    // SocializeMainTab becomes its root and Back cannot return to this screen or
                    // to FirstScreen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);

                }
            }, 3700);

            // FirstScreen is shown immediately, during the 3700 ms wait before the main tab opens.
            Intent intent = new Intent(getActivity(), FirstScreen.class);
            startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        loginbutton = (LoginButton) rootView.findViewById(R.id.authButton);

        // MediaPlayer.create returns null on failure, which is why onDestroyView checks for null.
        mp = MediaPlayer.create(getActivity(), R.raw.jug_fill);

        ImageView img = (ImageView) rootView.findViewById(R.id.iv_main_bg_logo);
        head1 = (ImageView) rootView.findViewById(R.id.iv_main_bg_logo_head1);
        head2 = (ImageView) rootView.findViewById(R.id.iv_main_bg_logo_head2);
        head3 = (ImageView) rootView.findViewById(R.id.iv_main_bg_logo_head3);

        // The cast requires the logo's background to be a ClipDrawable; any other drawable throws
        // ClassCastException here.
        mImageDrawable = (ClipDrawable) img.getBackground();

        sharedPref = getActivity().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        String access_token = sharedPref.getString("access_token", null);

        // This runs when either the stored token or the logged-in user is missing, the case in
        // which onCreate scheduled no navigation.
        if (access_token == null || UserUtils.getLoggedInUser(getActivity()) == null) {

            // Logs out the SDK session so the button starts from a logged-out state, even when
            // only the local user was missing.
            LoginManager.getInstance().logOut();

            sharedPref = getActivity().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
            prefsEditor = sharedPref.edit();
            // With SharedPreferences, putting a null string removes the key, so later null checks
            // on "access_token" fail.
            prefsEditor.putString("access_token", null);

            prefsEditor.commit();

            Common.animateLogo(mImageDrawable, head1, head2, head3, null, null, loginbutton, "firstScreen", null, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is looked up again from the created view before it is configured.
        loginbutton = (LoginButton) view.findViewById(R.id.authButton);
        // If any of these permissions is declined, onSuccess takes the revoke path instead of
        // completing the login.
        loginbutton.setReadPermissions("user_friends", "user_birthday", "user_photos", "user_status", "public_profile", "email");
        // Binding the button to this fragment delivers the login result to this fragment's
        // onActivityResult.
        loginbutton.setFragment(this);
        loginbutton.registerCallback(mCallbackManager, mcallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the three outcomes of a login started from the button.
     */
    private FacebookCallback<LoginResult> mcallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
            if (loginbutton != null) {
                // The button is hidden while the rest of the login runs asynchronously.
                loginbutton.setVisibility(View.GONE);
            }

            Log.i(LOG_TAG, "Successfully login to fb.");

            AccessToken accessToken = loginResult.getAccessToken();

            // Declined permissions are read from the SDK's current token, not from loginResult.
            final Set<String> declinedPermissions = AccessToken.getCurrentAccessToken().getDeclinedPermissions();

            // Even one declined permission, for example "email", sends the login down this revoke
            // path.
            if (declinedPermissions.size() > 0) {

                // Revoke the granted permissions so the user can log in again with all of them
                GraphRequest request = GraphRequest.newDeleteObjectRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + AccessToken.getCurrentAccessToken().getUserId() + "/permissions",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // Whatever the delete response holds, the user is logged out and
                                // the button is offered again.
                                LoginManager.getInstance().logOut();
                                Toast.makeText(getActivity(),"Facebook permission error. Please login again with all permissions.",Toast.LENGTH_SHORT).show();
                                loginbutton.setVisibility(View.VISIBLE);
                            }
                        }
                );
                request.executeAsync();

            } else {

                sharedPref = getActivity().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
                prefsEditor = sharedPref.edit();

                // Uses the same String.valueOf form that the token tracker stores.
                prefsEditor.putString("access_token", String.valueOf(accessToken));

                prefsEditor.commit();

                UserUtils.setUserAccessToken(getActivity(), accessToken.getToken());

                PostAccessTokenTask postAccessTokenTask = new PostAccessTokenTask(getActivity());
                // Posts the SDK's current raw token to the server.
                postAccessTokenTask.execute(AccessToken.getCurrentAccessToken().getToken());

                // When no profile is cached yet, a one-shot tracker records the first profile that
                // arrives and then stops itself; the Graph request below does not wait for it.
                if (Profile.getCurrentProfile() == null) {
                    // The tracker from onCreate is stopped before its field is reused.
                    mProfileTracker.stopTracking();
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            fbProfile = currentProfile;
                            mProfileTracker.stopTracking();
                        }
                    };
                    mProfileTracker.startTracking();
                } else {
                    fbProfile = Profile.getCurrentProfile();
                }

                // The "/me" request is sent with the field list set in the parameters bundle
                // below.
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject user, GraphResponse response) {
                                try {
                                    // Nothing is built unless fbProfile has been set by the time
                                    // the Graph response arrives; otherwise the login fails.
                                    if (fbProfile != null) {
                                        Log.i(LOG_TAG, "Successfully received fb profile.");
                                        userProfile = new User();
                                        // getString throws JSONException when a key is missing, so
                                        // a missing first or last name ends in the outer catch and
                                        // the login fails.
                                        userProfile.setFirstName(user.getString("first_name"));
                                        userProfile.setLastName(user.getString("last_name"));
                                        try {
                                            // Any failure to get or parse the birthday only leaves
                                            // the birth date unset.
                                            userProfile.setBirthDate(new Date(user.getString("birthday")));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "User's birthdate found null.");
                                        }
                                        try {
                                            userProfile.setEmailId(user.getString("email"));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "User's email found null. Creating temporary email");
                                            userProfile.setEmailId(user.getString("id") + "@mail.example");
                                        }
                                        try {
                                            // Gender is optional; a failure only leaves it unset.
                                            userProfile.setGender(user.getString("gender"));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "User's gender found null. Creating temporary email");
                                        }

                                        // The id is required; if it is missing, the outer catch
                                        // fails the login.
                                        userProfile.setFacebookId(user.getString("id"));

                                        // Asks for a 250 × 250 picture URI.
                                        String fbPicUri = fbProfile.getProfilePictureUri(250,250).toString();
                                        Log.i("profile_pic", fbPicUri);
                                        userProfile.setFbImageUri(fbPicUri);

                                        Common.fetchAppData(getActivity(), true);
                                        /*
                                          Creating a new user at server
                                         */
                                        try {

                                            // Creates the profile at the server with the
                                            // NEW_PROFILE operation; processFinish receives the
                                            // resulting User, or null on failure.
                                            FetchUserTask userTask = new FetchUserTask(getActivity(),
                                                    Application.USER_OPS.NEW_PROFILE.toString(),
                                                    new AsyncResponse() {

                                                        @Override
                                                        public void processFinish(Object output) {

                                                            // A null result selects the failure branch at the
                                                            // end of this callback.
                                                            User userDetailsFromServer = (User) output;

                                                            if (userDetailsFromServer != null) {

                                        /*
                                          Making instance of SharedPreferences for user location
                                         */
                                                                SharedPreferences sharedprefLoc = getActivity().getSharedPreferences(
                                                                        "UserLocation", 0); // 0 - for private mode
                                                                // This "UserLocation" editor gets no values and is
                                                                // committed only together with the user profile
                                                                // below.
                                                                SharedPreferences.Editor prefsEditorLoc = sharedprefLoc.edit();

                                        /*
                                          Updating preference to check for first Time.
                                         */
                                                                SharedPreferences startupPrefs = getActivity().getSharedPreferences(Application.STARTUP, Context.MODE_PRIVATE);
                                                                SharedPreferences.Editor startupPrefsEditor = startupPrefs.edit();
                                                                // Each first-run flag is set to true for the newly
                                                                // logged-in user.
                                                                startupPrefsEditor.putBoolean("firstTime", true);
                                                                startupPrefsEditor.putBoolean("firstTimeEventList", true);
                                                                startupPrefsEditor.putBoolean("firstTimeUserDetails", true);
                                                                startupPrefsEditor.putBoolean("firstTimeSocializeTab", true);
                                                                startupPrefsEditor.putBoolean("firstTimeChatTab", true);
                                                                startupPrefsEditor.putBoolean("loadGeofencesForEvent", true);
                                                                startupPrefsEditor.commit();

                                                /*
                                                  Making JSON object of the bean and
                                                  Creating shared preferences for the user
                                                 */
                                                                Gson gson = new Gson();

                                                                String userProfileJson;

                                                                // The server's copy is stored when it carries a user
                                                                // id, with a missing picture URI filled in from the
                                                                // 250 × 250 profile URI; otherwise the locally built
                                                                // userProfile is stored.
                                                                if (userDetailsFromServer.getUserId() != null) {

                                                                    if(userDetailsFromServer.getFbImageUri() == null) {
                                                                        userDetailsFromServer.setFbImageUri(fbProfile.getProfilePictureUri(250,250).toString());
                                                                    }
                                                                    userProfileJson = gson.toJson
                                                                            (userDetailsFromServer);
                                                                } else {
                                                                    userProfileJson = gson.toJson(userProfile);
                                                                }

                                                                if (userProfileJson != null && !userProfileJson.equals("")) {
                                                                    // Written through the prefsEditor field, which
                                                                    // points to the "AppUser" preferences.
                                                                    prefsEditor.putString("userProfile", userProfileJson);

                                                /*
                                                  Updating interest list to shared preference
                                                 */
                                                                    Common.updateInterestList(getActivity(),
                                                                            userDetailsFromServer);

                                                /*
                                                  Updating interest and activity set list to shared preference
                                                 */
                                                                    Common.saveAllInterestList(getActivity());

                                                                    // A separate 220 × 220 picture URI is stored
                                                                    // alongside the profile.
                                                                    prefsEditor.putString("userFbImage", fbProfile.getProfilePictureUri(220,220).toString());

                                                                    // The app data version always comes from the
                                                                    // server's copy.
                                                                    prefsEditor.putString("appDataVersion", userDetailsFromServer.getAppDataVersion());
                                                                    prefsEditor.commit();
                                                                    prefsEditorLoc.commit();
                                                                }

                                                                GCMManager gcmManager = GCMManager.getInstance(getActivity().getApplicationContext());
                                                                // GCM registration uses the application context, so
                                                                // it does not depend on this activity staying alive.
                                                                gcmManager.registerGCM();

                                            /*
                                              Moving to Edit Profile activity.
                                             */
                                                                Intent intent = new Intent(getActivity(), EditProfile.class);

                                                                // The task is cleared so that EditProfile becomes
                                                                // its root after login.
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                                startActivity(intent);


                                                            } else {
                                                                // On server failure the session is logged out, the
                                                                // stored token is removed and the button is shown
                                                                // again, so the user can simply retry.
                                                                LoginManager.getInstance().logOut();
                                                                prefsEditor = sharedPref.edit();
                                                                prefsEditor.putString("access_token", null);
                                                                prefsEditor.commit();
                                                                loginbutton.setVisibility(View.VISIBLE);
                                                                Toast.makeText(getActivity(), "Login Failed. Please try again.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });

                                            // userProfile is passed as the task argument, along
                                            // with the operation name.
                                            userTask.execute(Application.USER_OPS.NEW_PROFILE.toString(), userProfile);
                                        } catch (Exception e) {
                                            // Any exception while the task is being set up or
                                            // started is handled like a server failure: logout,
                                            // token removed, button shown again.
                                            Log.e(LOG_TAG, "Error while creating new/get user at server.");
                                            Toast.makeText(getActivity(), "Login Failed. Please logout and try again.", Toast.LENGTH_SHORT).show();
                                            LoginManager.getInstance().logOut();

                                            sharedPref = getActivity().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
                                            prefsEditor = sharedPref.edit();
                                            prefsEditor.putString("access_token", null);
                                            prefsEditor.commit();
                                            loginbutton.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // The profile has not arrived: the login fails and the
                                        // button is offered again.
                                        Toast.makeText(getActivity(), "Login Failed. Please try again.", Toast.LENGTH_SHORT).show();
                                        loginbutton.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    Log.e(LOG_TAG, "Failed receiving fb profile.");
                                    Toast.makeText(getActivity(), "Login Failed. Please and try again.", Toast.LENGTH_SHORT).show();
                                    loginbutton.setVisibility(View.VISIBLE);
                                }
                            }

                        });
                Bundle parameters = new Bundle();
                // Fields requested from "/me"; only id, birthday, first_name, last_name, gender
                // and email are read in the callback above.
                parameters.putString("fields", "friends,id,birthday,first_name,last_name,gender,email,cover,link");

                request.setParameters(parameters);
                request.executeAsync();

            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            // A toast appears only when there is no connection; any other error is ignored.
            // Common.applicationContext is used here instead of getActivity().
            if (!ConnectionDetector.isConnectingToInternet(Common.applicationContext)) {
                Toast.makeText(Common.applicationContext, Common.applicationContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers MediaPlayer.create having failed in onCreateView.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // mProfileTracker may be the one-shot tracker created during login rather than the one
        // from onCreate.
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
    }

}
