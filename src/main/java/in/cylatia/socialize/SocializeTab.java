/*
 * Shows the match page of the main pager. Each onCreateView records the activity in Common, starts
 * loading chat history, and builds a new MatchTabComponents in Common holding this page's views.
 * It sets a cursor adapter over the match content provider only after a check-in from details or a
 * return from edit profile. A tutorial overlay shows until its "got it" image saves a preference
 * flag. onResume swaps in a fresh cursor when an adapter exists. A swipe-down refresh, while the
 * user is checked in, runs FetchUserMatchListTask and updates the fetch time, stale flag and
 * empty-state views when it completes. All this state lives in Common statics shared with the
 * activity and the utilities.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.cylatia.socialize.adapters.MatchListAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.MatchList;
import in.cylatia.socialize.rest.FetchUserMatchListTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.MatchTabComponents;

import java.util.Date;
import java.util.List;

public class SocializeTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Kept so onRefresh and the fetch callback can stop the refresh spinner.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public SocializeTab(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_socialize_tab, container, false);
        // Overwritten on each view creation, so Common refers to the activity currently hosting
        // this page.
        Common.matchTabContext = getActivity();

        // fetch and save chat history for current event
        ChatUtils.getAllChatHistoryForAnEvent(getActivity());

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.srl_socialize_list_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // A new instance replaces the previous one each time the view is built, so the getters
        // used elsewhere return this view's widgets rather than those of a destroyed view.
        Common.matchTabComponents = MatchTabComponents.getNewInstance(getActivity());
        Common.matchTabComponents.setSocializeTabParentConteiner((LinearLayout)rootView.findViewById(R.id.ll_socialize_tab_parent_container));
        Common.matchTabComponents.setSocializeTabTutorial((LinearLayout)rootView.findViewById(R.id.ll_socialize_tab_tutorial));
        Common.matchTabComponents.setSocializeTabGotIt((ImageView) rootView.findViewById(R.id.iv_socialize_tab_gotit));

        Common.matchTabComponents.setActiveEventName((TextView)rootView.findViewById(R.id.tv_socialize_tab_event_name));
        Common.matchTabComponents.setButtonContainer((LinearLayout) rootView.findViewById(R.id.ll_socialize_tab_button_container));
        Common.matchTabComponents.setScrollContainer((LinearLayout)rootView.findViewById(R.id.ll_socialize_tab_scroll_container));
        Common.matchTabComponents.setBtnNotInAnyEvent((Button) rootView.findViewById(R.id.btn_socialize_tab_not_in_any_event));
        Common.matchTabComponents.setBtnInEvent1((Button) rootView.findViewById(R.id.btn_socialize_tab_in_event1));
        Common.matchTabComponents.setBtnInEvent2((Button) rootView.findViewById(R.id.btn_socialize_tab_in_event2));
        Common.matchTabComponents.setBtnInEvent3((Button) rootView.findViewById(R.id.btn_socialize_tab_in_event3));
        Common.matchTabComponents.setWhereAreYou((TextView)rootView.findViewById(R.id.tv_socialize_tab_whereru));
        Common.matchTabComponents.setGoToEvent((TextView)rootView.findViewById(R.id.tv_socialize_tab_go_to_event));
        Common.matchTabComponents.setUserProfilesList((GridView) rootView.findViewById(R.id.gv_socialize_tab));
        Common.matchTabComponents.setAvatar((ImageView)rootView.findViewById(R.id.iv_blank_page_avatar));
        Common.matchTabComponents.setNoUsersAtEvent((TextView)rootView.findViewById(R.id.tv_no_users));
        Common.matchTabComponents.setNoUserAtEventContainer((LinearLayout)rootView.findViewById(R.id.ll_no_user_container));
        Common.matchTabComponents.setSwipeView(mSwipeRefreshLayout);
        Common.matchTabComponents.setTypeFaces();
        Common.matchTabComponents.hideComponentsInitially();
        Common.matchTabComponents.setListeners();

        // initialize user profile list adapter on user check in or switching from edit profile pages
        if(Common.isMatchTabFromDetailsIntent || Common.isIntentFromEditProfilePage) {
            // A null projection, selection and sort order return every column of every stored
            // match row.
            Cursor data = getActivity().getContentResolver().query(SocializeContract.MatchEntry.CONTENT_URI, null, null, null, null);
            MatchListAdapter matchListAdapter = new MatchListAdapter(getActivity(), data, 0);
            Common.matchTabComponents.getUserProfilesList().setAdapter(matchListAdapter);
            Common.isMatchTabFromDetailsIntent = false;
            Common.isIntentFromEditProfilePage = false;
        }

        // For returning users the tutorial is hidden and the page content shown; on first use the
        // visibility set by the calls above stays as it is.
        if(!Common.isFirstTimeSocializeTab(getActivity())){
            Common.matchTabComponents.getSocializeTabParentConteiner().setVisibility(View.VISIBLE);
            Common.matchTabComponents.getSocializeTabTutorial().setVisibility(View.GONE);
        }

        Common.matchTabComponents.getSocializeTabGotIt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.matchTabComponents.getSocializeTabTutorial().setVisibility(View.GONE);
                Common.matchTabComponents.getSocializeTabParentConteiner().setVisibility(View.VISIBLE);
                SharedPreferences startupPrefs = getActivity().getSharedPreferences(Application.STARTUP, Context.MODE_PRIVATE);
                SharedPreferences.Editor startupPrefsEditor = startupPrefs.edit();
                // Clears the first-time flag in the startup preferences; commit writes it
                // synchronously before the listener returns.
                startupPrefsEditor.putBoolean("firstTimeSocializeTab", false);
                startupPrefsEditor.commit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is requeried only if an adapter was set earlier. A new adapter with a fresh
        // cursor then replaces it while the old adapter is held as the lock, and the old cursor
        // is closed.
        if(Common.matchTabComponents.getUserProfilesList().getAdapter() != null) {
            synchronized (Common.matchTabComponents.getUserProfilesList().getAdapter()) {
                MatchListAdapter oldAdapter = (MatchListAdapter) Common.matchTabComponents.getUserProfilesList().getAdapter();
                Cursor data = getActivity().getContentResolver().query(SocializeContract.MatchEntry.CONTENT_URI, null, null, null, null);
				Common.matchTabComponents.getUserProfilesList().setAdapter(new MatchListAdapter(getActivity(), data, 0));
                oldAdapter.changeCursor(null);
            }
        }
    }

    @Override
    public void onRefresh() {
        //initiate fetch of match list from server
        Integer activeEvent = EventUtils.getCheckedInEvent(getActivity());
        // A refresh happens only while the user is checked in, meaning the id is positive.
        // Otherwise nothing is fetched and the refresh indicator is cleared.
        if(activeEvent > 0) {
            // show loading screen
            Common.matchTabComponents.getSwipeView().setVisibility(View.VISIBLE);

            // The grid view is passed to the task, and the callback below receives its output,
            // expected to be a list of matches.
            FetchUserMatchListTask fetchUserMatchListTask = new FetchUserMatchListTask(getActivity(),
                    new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // A null output skips the fetch-time update and goes to the else
                            // branch below, so the empty-state views are hidden just as for a
                            // non-empty list.
                            List<MatchList> matchList = (List<MatchList>) output;
                            // The spinner is stopped first, whatever the result.
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if(matchList != null){
                                // update match list fetch time and stale status
                                Common.setLastMatchListFetchTime(getActivity(), new Date());
                                Common.isMatchListStale = false;
                            }

                            // Only a successful but empty result shows the message. For example, a
                            // size of 0 shows the container and text, while null or three matches
                            // hide both.
                            if (matchList != null && matchList.size() == 0) {
                                Common.matchTabComponents.getNoUsersAtEvent().setVisibility(View.VISIBLE);
                                Common.matchTabComponents.getNoUserAtEventContainer().setVisibility(View.VISIBLE);
                                Common.matchTabComponents.getNoUsersAtEvent().setTypeface(Common.getRobotoRegular());
                                Common.matchTabComponents.getNoUsersAtEvent().setText("No user found! \n Swipe down to Refresh");
                            } else {
                                Common.matchTabComponents.getNoUserAtEventContainer().setVisibility(View.GONE);
                                Common.matchTabComponents.getNoUsersAtEvent().setVisibility(View.GONE);
                            }
                        }
                    });
            fetchUserMatchListTask.execute(Common.matchTabComponents.getUserProfilesList());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
