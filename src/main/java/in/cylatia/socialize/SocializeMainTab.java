/*
 * Hosts the app's main screen: a three-page pager with an icon tab strip, plus a navigation drawer
 * whose entries open other activities. onCreate builds the pager and its page listener, sets up
 * the drawer fragment with the strip, binds the strip to the pager, and picks the starting page
 * from a notification extra. It then styles and wires the drawer and starts a location tracker
 * kept in Common. The page listener writes Common.whichTabSelected and calls event, match and chat
 * helpers for the page shown. onStart and onStop pass through to that tracker, so they depend on
 * onCreate having set it.
 */
package in.cylatia.socialize;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.location.ReactiveLocationTracker;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.MatchUtils;
import in.cylatia.socialize.util.PagerSlidingTabStrip;
import in.cylatia.socialize.util.UserUtils;

import java.util.Date;

public class SocializeMainTab extends ActionBarActivity {

		private ViewPager mPager;
		private PagerSlidingTabStrip mTab;
		private SharedPreferences sharedPref;
		private SharedPreferences.Editor prefsEditor;
		float scale;
		private final String LOG_TAG = SocializeMainTab.class.getSimpleName();

		public DrawerLayout drawerLayout = null;
		User userProfile = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Runs before super.onCreate, which may recreate fragments from saved state, and
			// before the layout is inflated.
			FacebookSdk.sdkInitialize(getApplicationContext());
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_socialize_main_tab);
			sharedPref = getSharedPreferences("AppUser", Context.MODE_PRIVATE);
			prefsEditor = sharedPref.edit();
			// Scaling according to device
			scale = getResources().getDisplayMetrics().density;
			mPager = (ViewPager) findViewById(R.id.vp_viewpager);
			// Keeps one page on each side of the current one alive; with three pages and the
			// middle page selected, all three stay built.
			mPager.setOffscreenPageLimit(1);
			mTab = (PagerSlidingTabStrip) findViewById(R.id.tbl_tablayout);
			mPager.setAdapter(new SlidingTabPagerAdapter(getSupportFragmentManager()));
			mTab.setBackgroundColor(this.getResources().getColor(R.color.abc_background_cache_hint_selector_material_light));
			// The listener is given to the strip rather than to the pager; the strip is bound to
			// the pager further down by setViewPager.
			mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Holds the last position passed to onPageScrolled, which is the page at the left
				// edge during a drag; onPageScrollStateChanged reads it when scrolling settles.
				int scrollPosition = 0;

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					scrollPosition = position;
				}

				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onPageSelected(int position) {
					// refresh event list if the list view is stale
					if(position == 0){
						Common.whichTabSelected = 0;
						// A refetch needs the list view and root view the event tab stored in
						// Common; until both are set, selecting tab 0 only records the selection.
						if(Common.eventListView != null && Common.eventListRootView != null) {
							Date lastFetchTime = Common.getLastEventListFetchTime(getApplicationContext());
							if(lastFetchTime != null){
								// The list goes stale 600000 ms, or ten minutes, after the last
								// fetch. For example, a selection five minutes after the fetch
								// compares below the expiry, so the flag is false; at ten minutes
								// or later compareTo returns 0 or more and the flag becomes true.
								// With no stored fetch time, the flag keeps its previous value.
								long idlePeriod = lastFetchTime.getTime() + 600000;
								Date expiryTimestamp = new Date(idlePeriod);
								int comparison = (new Date()).compareTo(expiryTimestamp);
								if(comparison < 0){
									Common.isEventListStale = false;
								} else{
									Common.isEventListStale = true;
								}
							}
							if(Common.isEventListStale) {
								Common.fetchEventList(SocializeMainTab.this, Common.eventListView, Common.eventListRootView, null);
							}
						}
					}
					// perform tab specific tasks for the matches and chat tabs
					else if(position == 1){
						Common.whichTabSelected = 1;
						EventUtils.checkStatusOfActiveEvents(SocializeMainTab.this);
						// The event status check runs first, so the checked-in id read next
						// reflects it before the match view is redrawn.
						Integer activeEvent = EventUtils.getCheckedInEvent(SocializeMainTab.this);
						MatchUtils.updateMatchTabView(SocializeMainTab.this, activeEvent);
					} else if(position == 2){
						Common.whichTabSelected = 2;
						Integer activeEvent = EventUtils.getCheckedInEvent(SocializeMainTab.this);
						if(Common.chatTabComponents != null) {
							// A positive id means the user is checked in. This branch only hides
							// the "no user" container when chat users exist; it never shows it
							// again.
							if (activeEvent > 0) {
								Integer noOfUsers = ChatUtils.getNumberOfUsersAvailableForChatInEvent(SocializeMainTab.this, activeEvent);
								if(noOfUsers > 0) {
									Common.chatTabComponents.getNoUserForChatContainer().setVisibility(View.GONE);
								}
							}
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Once a drag settles and the last reported position was the chat page, the
					// adapter is told its data changed, but only while the user is checked into an
					// event.
					if(state == ViewPager.SCROLL_STATE_IDLE){
						if(scrollPosition == 2) {
							Integer activeEvent = EventUtils.getCheckedInEvent(SocializeMainTab.this);
							if (activeEvent > 0){
								mPager.getAdapter().notifyDataSetChanged();
							}
						}
					}
				}
			});

			NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
			// The drawer fragment gets the drawer layout and the tab strip before the strip is
			// attached to the pager.
			drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), mTab);
			mTab.setViewPager(mPager);

			// if the activity is opened from notification, show the corrsponding tab view
			Intent intent = getIntent();
			String notificationType = intent.getStringExtra("notificationType");

			// "chat" and "mutual" notifications open the chat tab, and "match" opens the
			// socialize tab. A missing or other type leaves the pager on tab 0. These calls come
			// after setViewPager, so the strip follows the change.
			if(notificationType != null && (notificationType.equals("chat") || notificationType.equals("mutual"))){
				// show chat tab
				mPager.setCurrentItem(2);
			} else if(notificationType != null && notificationType.equals("match")){
				mPager.setCurrentItem(1);
			}

			// Loaded from assets on each onCreate and applied to the profile button and name; the
			// other drawer labels use the shared light face from Common.
			Typeface myCustomFont = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
			TextView headerMenuBtn = (TextView) findViewById(R.id.tv_edit_profile);
			headerMenuBtn.setTypeface(myCustomFont);
			TextView tv_name = (TextView) findViewById(R.id.tv_drawer_name);
			tv_name.setTypeface(myCustomFont);
			TextView tv_past_match = (TextView) findViewById(R.id.tv_drawer_past_match);
			tv_past_match.setTypeface(Common.getRobotoLight());
			TextView tv_settings = (TextView) findViewById(R.id.tv_drawer_appsettings);
			tv_settings.setTypeface(Common.getRobotoLight());
			TextView tv_help = (TextView) findViewById(R.id.tv_drawer_help);
			tv_help.setTypeface(Common.getRobotoLight());

			// Kept in a field so the two menu click listeners below can open it.
			drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

			// The frame and the icon inside it each get a listener, so a tap on either opens the
			// drawer from the start edge.
			FrameLayout hMenu = (FrameLayout)findViewById(R.id.fl_menu_open);
			hMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.openDrawer(Gravity.START);
				}
			});

			ImageView hMenuIcon = (ImageView)findViewById(R.id.iv_menu_open);
			hMenuIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.openDrawer(Gravity.START);
				}
			});
			LinearLayout editProfile = (LinearLayout)findViewById(R.id.ll_pic_name_container);
			editProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocializeMainTab.this, EditProfile.class);
					startActivity(intent);
				}
			});
			LinearLayout appSetting = (LinearLayout) findViewById(R.id.ll_drawer_settings);
			appSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocializeMainTab.this, AppSettings.class);
					startActivity(intent);
				}
			});
			LinearLayout matches = (LinearLayout) findViewById(R.id.ll_drawer_matches);
			matches.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocializeMainTab.this, Matches.class);
					startActivity(intent);
				}
			});
			LinearLayout about = (LinearLayout) findViewById(R.id.ll_drawer_about);
			about.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SocializeMainTab.this, About.class);
						startActivity(intent);
					}
			});

			TextView textView = (TextView)findViewById(R.id.tv_drawer_name);
			// With no logged-in user, the name and picture keep whatever the layout shows.
			userProfile = UserUtils.getLoggedInUser(this);
			if(userProfile != null) {
				textView.setText(Common.getCamelCaseMsg(userProfile.getFirstName()));
			}
			CircularImageView imageView = (CircularImageView) findViewById(R.id.civ_user_pic);
			if(userProfile != null) {
				Picasso.with(this).load(userProfile.getDefaultImgUrl()).into(imageView);
			}

			// Stored in Common so other code can reach the same tracker; onStart and onStop below
			// dereference it without a null check.
			Common.locationTracker = ReactiveLocationTracker.getInstance(getApplicationContext(), this, true);

		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_socialize_main_tab, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here.
			int id = item.getItemId();

			//noinspection SimplifiableIfStatement
			if (id == R.id.action_settings) {
				// The settings item is consumed here with no action; other items go to the
				// superclass.
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		@Override
		protected void onStart() {
			super.onStart();
			Common.locationTracker.onStart();
		}

		@Override
		protected void onResume() {
			super.onResume();

		}

		@Override
		protected void onStop() {
			super.onStop();
			Common.locationTracker.onStop();

		}

		@Override
		protected void onPause() {
			super.onPause();

		}

		@Override
		public void onBackPressed() {
			// Back is replaced by a confirmation dialog: "No" only dismisses it, "Yes" finishes
			// the activity. super.onBackPressed is never called, so the default back action does
			// not run.
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Wanna Exit?")
					.setMessage("Are you sure you want to exit?")
					.setNegativeButton("No", null)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SocializeMainTab.this.finish();
						}
					}).show();
		}


		/**
		 * Supplies a fixed set of three pages, with an icon for each, to the tab strip. Page order
		 * is events, socialize, chat, and the icons array must follow the same order.
		 */
		public class SlidingTabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

			String[] tabs;
			int icons[] = {R.drawable.tab_icon_event,R.drawable.tab_icon_socialize,R.drawable.tab_icon_match};

			public SlidingTabPagerAdapter(FragmentManager fm) {
				super(fm);
				tabs = getResources().getStringArray(R.array.tabs);
			}

			@Override
			public Fragment getItem(int position) {
				// Positions outside 0 to 2 return null; getCount keeps the pager inside that
				// range.
				Fragment fragment = null;
				if (position == 0) {
					fragment = new EventTab();
				} else if (position == 1){
					fragment = new SocializeTab();
				} else if (position == 2){
					fragment = new ChatTab();
				}
				return fragment;
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public int getPageIconResId(int position) {
				// An index past the array's end throws ArrayIndexOutOfBoundsException, so icons
				// must have at least getCount entries.
				return icons[position];
			}
		}

}
