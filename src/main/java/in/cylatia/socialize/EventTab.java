/*
 * Builds the events tab: it inflates the layout, publishes its root view, list view and a fresh
 * EventTabComponents holder through static fields on Common, and wires the first-run tutorial, the
 * empty-state containers and swipe-to-refresh. On creation it either asks Common.fetchEventList
 * for new data or fills the list from the local content provider with displayEventsFromDB. The
 * choice depends on shared Common flags: isEventTabFromDetailsIntent, whichTabSelected and
 * isEventListStale, plus the time of the last fetch. displayEventsFromDB clears
 * isEventTabFromDetailsIntent when it finishes, so only one creation after returning from a
 * details screen restores the old scroll position.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.cylatia.socialize.adapters.EventListAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.ConnectionDetector;
import in.cylatia.socialize.util.EventTabComponents;
import in.cylatia.socialize.util.LocationUtils;

import java.util.Date;

public class EventTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    Parcelable eventListState = null;
    ListView eventListView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Parcelable mListState = null;
    private static final String LIST_STATE = "listState";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_event_tab, container, false);

        eventListView = (ListView) rootView.findViewById(R.id.lv_event_listing);
        // Other code reaches this fragment's views through these static Common fields. Each call
        // to onCreateView overwrites them with the views of the newest instance.
        Common.eventListRootView = rootView;
        Common.eventListView = eventListView;

        // A new holder is made on every creation, so any views registered with the previous holder
        // are dropped.
        Common.eventTabComponents = EventTabComponents.getNewInstance(getActivity());

        TextView noEvents = (TextView) rootView.findViewById(R.id.tv_no_events);
        TextView noInternet = (TextView) rootView.findViewById(R.id.tv_no_internet_connection);

        LinearLayout noInternetContainer = (LinearLayout) rootView.findViewById(R.id.ll_no_internet_container);
        LinearLayout noEventContainer = (LinearLayout) rootView.findViewById(R.id.ll_no_event_container);

        Common.eventTabComponents.setEventListParentConteiner((LinearLayout) rootView.findViewById(R.id.ll_event_tab_parent_container));
        Common.eventTabComponents.setEventListTutorial((LinearLayout) rootView.findViewById(R.id.ll_event_tab_tutorial));
        Common.eventTabComponents.setEventListGotIt((ImageView) rootView.findViewById(R.id.iv_event_tab_gotit));

        Common.eventTabComponents.setNoEvents(noEvents);
        Common.eventTabComponents.setNoInternet(noInternet);
        Common.eventTabComponents.setNoInternetContainer(noInternetContainer);
        Common.eventTabComponents.setNoEventContainer(noEventContainer);

        // Both empty-state panels start hidden. Later steps reveal at most one of them, depending
        // on connectivity and on whether the query returned rows.
        Common.eventTabComponents.getNoInternetContainer().setVisibility(View.GONE);
        Common.eventTabComponents.getNoEventContainer().setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_event_list_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Returning users skip the tutorial. On a first run the parent container and tutorial keep
        // the visibility set by the layout until "got it" is tapped.
        if(!Common.isFirstTimeEventList(getActivity())) {
            Common.eventTabComponents.getEventListParentConteiner().setVisibility(View.VISIBLE);
            Common.eventTabComponents.getEventListTutorial().setVisibility(View.GONE);
        }

        Common.eventTabComponents.getEventListGotIt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.eventTabComponents.getEventListTutorial().setVisibility(View.GONE);
                Common.eventTabComponents.getEventListParentConteiner().setVisibility(View.VISIBLE);

                // The flag is written with commit(), which saves it synchronously before the click
                // handler returns.
                SharedPreferences startupPrefs = getActivity().getSharedPreferences(Application.STARTUP, Context.MODE_PRIVATE);
                SharedPreferences.Editor startupPrefsEditor = startupPrefs.edit();
                startupPrefsEditor.putBoolean("firstTimeEventList", false);
                startupPrefsEditor.commit();
            }
        });

        // The no-internet panel is shown here even when the list may still be filled from cached
        // rows below. displayEventsFromDB hides it again, and shows it again only if the query
        // returns no rows.
        if(!ConnectionDetector.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet) ,Toast.LENGTH_SHORT).show();
            Common.eventTabComponents.getNoInternetContainer().setVisibility(View.VISIBLE);
        }

        // The staleness check only runs when the tab was not reopened from a details screen and
        // tab 0 is selected. Otherwise the cached rows are shown, and the saved scroll position is
        // restored if there is one.
        if(!Common.isEventTabFromDetailsIntent && Common.whichTabSelected == 0) {
            Date lastFetchTime = Common.getLastEventListFetchTime(getActivity());
            // When no fetch time is recorded, isEventListStale keeps whatever value it already
            // had.
            if(lastFetchTime != null) {
                // The list is stale once ten minutes have passed since the last fetch
                Date idlePeriod = new Date(lastFetchTime.getTime() + 10 * 60 * 1000);
                Date currentTime = new Date();
                // Example: if the last fetch was at 12:00, the idle period ends at 12:10. At 12:05
                // the comparison is negative, so the cached list is used. At 12:10 or later the
                // list is refetched. Passing null as the refresh layout means no pull-to-refresh
                // indicator is handed to the fetch.
                int comparison = currentTime.compareTo(idlePeriod);

                if(comparison < 0)
                    Common.isEventListStale = false;
                else
                    Common.isEventListStale = true;
            }
            if (Common.isEventListStale)
                Common.fetchEventList(getActivity(), eventListView, rootView, null);
            else
                displayEventsFromDB();

            // A fresh load discards any saved scroll index and offset, so a later return from
            // details does not reuse a stale position.
            Common.eventListTop = null;
            Common.eventListIndex = null;

        } else {
            displayEventsFromDB();
        }

        return rootView;
    }

    public void displayEventsFromDB() {
        // Rows are queried for the user's current location and sorted by start_time. The cursor is
        // handed to the adapter, which owns it from then on.
        Uri eventForLocationUri = SocializeContract.EventEntry.buildEventWithLocation(
                LocationUtils.getUserCurrentLocation(getActivity()));

        Cursor cursor = getActivity().getContentResolver().query(eventForLocationUri, null, null, null, "start_time");

        final EventListAdapter eventListAdapter = new EventListAdapter(getActivity(), cursor, 0, rootView, eventListView);

        if (eventListView != null) {
            // The adapter it replaces has its cursor closed.
            EventListAdapter oldAdapter = (EventListAdapter) eventListView.getAdapter();
            eventListView.setAdapter(eventListAdapter);
            if (oldAdapter != null) {
                // changeCursor(null) on a CursorAdapter closes the cursor it held, so the previous
                // query's cursor does not leak.
                oldAdapter.changeCursor(null);
            }
        }

        if(Common.isEventTabFromDetailsIntent) {
            // Puts the list back at the saved row index and pixel offset taken before the details
            // screen was opened.
            eventListView.setSelectionFromTop(Common.eventListIndex, Common.eventListTop);
        }

        Common.eventTabComponents.getNoEventContainer().setVisibility(View.GONE);
        Common.eventTabComponents.getNoInternetContainer().setVisibility(View.GONE);

        // With no rows, offline shows the no-internet panel and online shows the no-events panel
        // with a refresh hint. When rows exist, both panels stay hidden.
        if(cursor.getCount() == 0) {
            if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                Common.eventTabComponents.getNoInternet().setTypeface(Common.getRobotoRegular());
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                Common.eventTabComponents.getNoEventContainer().setVisibility(View.GONE);
                Common.eventTabComponents.getNoInternetContainer().setVisibility(View.VISIBLE);
            } else {
                Common.eventTabComponents.getNoEventContainer().setVisibility(View.VISIBLE);
                Common.eventTabComponents.getNoInternetContainer().setVisibility(View.GONE);
                Common.eventTabComponents.getNoEvents().setTypeface(Common.getRobotoRegular());
                Common.eventTabComponents.getNoEvents().setText("No events around you.\n Swipe down to refresh.");
            }
        }

        // Clearing the flag means the next creation runs the normal staleness path instead of
        // restoring scroll.
        Common.isEventTabFromDetailsIntent = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

        // A pull-to-refresh always fetches, whatever the staleness. The swipe layout is passed so
        // the fetch receives the refresh indicator.
        Common.fetchEventList(getActivity(), eventListView, rootView, mSwipeRefreshLayout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Common.isEventTab tracks whether this tab is the one currently visible to the user.
        Common.isEventTab = isVisibleToUser;
    }
}
