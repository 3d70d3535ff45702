/*
 * Holds the views of the match tab screen in one shared object so that utility code such as
 * MatchUtils can show, hide and fill them through Common.matchTabComponents. The screen's owner
 * gets the holder from getInstance or getNewInstance and passes each view in through its setter;
 * several setters also apply the Roboto regular typeface. Once the views are set,
 * hideComponentsInitially resets their visibility, and then MatchUtils reveals the parts that
 * match the current event state. setListeners wires the not-in-any-event button, and the context
 * is kept in a static field that each instance call replaces.
 */
package in.cylatia.socialize.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cylatia.socialize.common.Common;

public class MatchTabComponents {
    /**
     * Created lazily by getInstance and replaced outright by getNewInstance; views stored on a
     * replaced instance stay with that old object.
     */
    private static MatchTabComponents INSTANCE = null;
    /**
     * Static and overwritten by every getInstance or getNewInstance call, so the click listener
     * from setListeners uses whichever context was passed most recently, not the one current when
     * the listener was set.
     */
    private static Context context = null;

    private TextView activeEventName = null;
    private LinearLayout buttonContainer = null;
    private LinearLayout scrollContainer = null;

    private LinearLayout socializeTabParentConteiner = null;
    private LinearLayout socializeTabTutorial = null;
    private ImageView socializeTabGotIt = null;

    private Button btnNotInAnyEvent = null;
    private Button btnInEvent1 = null;
    private Button btnInEvent2 = null;
    private Button btnInEvent3 = null;

    private TextView whereAreYou = null;
    private TextView goToEvent = null;
    private TextView noUsersAtEvent = null;

    private LinearLayout noUserAtEventContainer = null;

    private GridView userProfilesList = null;
    private ImageView avatar = null;
    private SwipeRefreshLayout swipeView = null;

    public SwipeRefreshLayout getSwipeView() {
        return swipeView;
    }

    public void setSwipeView(SwipeRefreshLayout swipeView) {
        this.swipeView = swipeView;
    }

    /**
     * Reuses the existing holder with its views and listeners and creates one only on the first
     * call; the context is replaced even when the instance is reused.
     */
    public static MatchTabComponents getInstance(Context mcontext){
        if(INSTANCE == null){
            INSTANCE = new MatchTabComponents();
        }

        context = mcontext;

        return INSTANCE ;
    }

    /**
     * Always builds a fresh holder with every view null, so all setters must run again before
     * hideComponentsInitially, setTypeFaces or setListeners is called on it.
     */
    public static MatchTabComponents getNewInstance(Context mcontext){
        INSTANCE = new MatchTabComponents();

        context = mcontext;

        return INSTANCE ;
    }

    public TextView getActiveEventName() {
        return activeEventName;
    }

    /**
     * The argument is dereferenced at once, so it must not be null; the same holds for every
     * setter here that applies a typeface.
     */
    public void setActiveEventName(TextView activeEventName) {
        this.activeEventName = activeEventName;
        this.activeEventName.setTypeface(Common.getRobotoRegular());
    }

    public LinearLayout getButtonContainer() {
        return buttonContainer;
    }

    public void setButtonContainer(LinearLayout buttonContainer) {
        this.buttonContainer = buttonContainer;
    }

    public LinearLayout getSocializeTabParentConteiner() {
        return socializeTabParentConteiner;
    }

    public void setSocializeTabParentConteiner(LinearLayout socializeTabParentConteiner) {
        this.socializeTabParentConteiner = socializeTabParentConteiner;
    }

    public LinearLayout getSocializeTabTutorial() {
        return socializeTabTutorial;
    }

    public void setSocializeTabTutorial(LinearLayout socializeTabTutorial) {
        this.socializeTabTutorial = socializeTabTutorial;
    }

    public ImageView getSocializeTabGotIt() {
        return socializeTabGotIt;
    }

    public void setSocializeTabGotIt(ImageView socializeTabGotIt) {
        this.socializeTabGotIt = socializeTabGotIt;
    }

    public LinearLayout getScrollContainer() {
        return scrollContainer;
    }

    public void setScrollContainer(LinearLayout scrollContainer) {
        this.scrollContainer = scrollContainer;
    }

    public Button getBtnNotInAnyEvent() {
        return btnNotInAnyEvent;
    }

    public void setBtnNotInAnyEvent(Button btnNotInAnyEvent) {
        this.btnNotInAnyEvent = btnNotInAnyEvent;
        this.btnNotInAnyEvent.setTypeface(Common.getRobotoRegular());
    }

    public Button getBtnInEvent1() {
        return btnInEvent1;
    }

    public void setBtnInEvent1(Button btnInEvent1) {
        this.btnInEvent1 = btnInEvent1;
        this.btnInEvent1.setTypeface(Common.getRobotoRegular());
    }

    public Button getBtnInEvent2() {
        return btnInEvent2;
    }

    public void setBtnInEvent2(Button btnInEvent2) {
        this.btnInEvent2 = btnInEvent2;
        this.btnInEvent2.setTypeface(Common.getRobotoRegular());
    }

    public Button getBtnInEvent3() {
        return btnInEvent3;
    }

    public void setBtnInEvent3(Button btnInEvent3) {
        this.btnInEvent3 = btnInEvent3;
        this.btnInEvent3.setTypeface(Common.getRobotoRegular());
    }

    public TextView getWhereAreYou() {
        return whereAreYou;
    }

    public void setWhereAreYou(TextView whereAreYou) {
        this.whereAreYou = whereAreYou;
        this.whereAreYou.setTypeface(Common.getRobotoRegular());
    }

    public TextView getGoToEvent() {
        return goToEvent;
    }

    public void setGoToEvent(TextView goToEvent) {
        // Unlike most text setters here this one applies no typeface; goToEvent gets it only from
        // setTypeFaces.
        this.goToEvent = goToEvent;
    }

    public GridView getUserProfilesList() {
        return userProfilesList;
    }

    /**
     * The annotation only tells lint that the method targets API 16 and up; the setter itself does
     * nothing version-specific.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setUserProfilesList(GridView userProfilesList) {
        this.userProfilesList = userProfilesList;
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    /**
     * Reapplies the typeface to six views, four of which already got it in their setters;
     * activeEventName and noUsersAtEvent are not touched here, and all six views must be set or a
     * NullPointerException follows.
     */
    public void setTypeFaces(){
        this.whereAreYou.setTypeface(Common.getRobotoRegular());
        this.goToEvent.setTypeface(Common.getRobotoRegular());
        this.btnInEvent1.setTypeface(Common.getRobotoRegular());
        this.btnInEvent2.setTypeface(Common.getRobotoRegular());
        this.btnInEvent3.setTypeface(Common.getRobotoRegular());
        this.btnNotInAnyEvent.setTypeface(Common.getRobotoRegular());
    }

    // Initially hide View components like button contatainer, event name etc. as they need
    // to be activated based on some other conditions. If a calling class need to do this for some
    // reason then it can use this function to initial hide all specific View Componenets.
    public void hideComponentsInitially(){
        // Each of these ten views must be set beforehand. updateMatchTabView calls this first and
        // then makes visible only what the event state needs, so whereAreYou, goToEvent, the grid
        // and the avatar keep whatever visibility they had.
        this.activeEventName.setVisibility(View.GONE);
        this.btnInEvent1.setVisibility(View.GONE);
        this.btnInEvent2.setVisibility(View.GONE);
        this.btnInEvent3.setVisibility(View.GONE);
        this.btnNotInAnyEvent.setVisibility(View.GONE);
        this.scrollContainer.setVisibility(View.GONE);
        this.buttonContainer.setVisibility(View.GONE);
        this.swipeView.setVisibility(View.GONE);
        this.noUsersAtEvent.setVisibility(View.GONE);
        this.noUserAtEventContainer.setVisibility(View.GONE);
    }

    // Different View events for MatchTab View screen are set here.
    public void setListeners(){
        // Only this button gets a listener here; the three event buttons get theirs each time
        // updateMatchTabView shows them. The toast reads the static context at click time.
        this.btnNotInAnyEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Detecting your location", Toast.LENGTH_SHORT).show();
                Common.isBtnNotInAnyEvent = true;
                Common.locationTracker.getCurrentLocation();
            }
        });
    }

    public TextView getNoUsersAtEvent() {
        return noUsersAtEvent;
    }

    public void setNoUsersAtEvent(TextView noUsersAtEvent) {
        this.noUsersAtEvent = noUsersAtEvent;
        // noUsersAtEvent gets its typeface here and again in MatchUtils before the "No user found"
        // text is shown.
        this.noUsersAtEvent.setTypeface(Common.getRobotoRegular());
    }

    public LinearLayout getNoUserAtEventContainer() {
        return noUserAtEventContainer;
    }

    public void setNoUserAtEventContainer(LinearLayout noUserAtEventContainer) {
        // MatchUtils shows this container together with noUsersAtEvent when no matches are found,
        // and hides both after a non-empty fetch.
        this.noUserAtEventContainer = noUserAtEventContainer;
    }
}
