/*
 * Holds the views of the event list tab so that other classes can reach them through one shared
 * instance. getInstance creates that instance on its first call and then keeps returning it.
 * getNewInstance replaces it with a fresh, empty one. Both calls overwrite the static context with
 * the caller's Context, so it always holds the one passed last. The setters store references and
 * only setNoInternet does more.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.cylatia.socialize.common.Common;

public class EventTabComponents {

    /**
     * The instance that both factories hand out. Code that kept an earlier reference still holds
     * the old object after getNewInstance runs.
     */
    private static EventTabComponents INSTANCE = null;
    /**
     * Overwritten by every call to getInstance or getNewInstance, whether or not a new instance is
     * created.
     */
    private static Context context = null;

    /**
     * Every view field starts as null and stays null until its setter runs, so a getter called
     * before the tab binds its views returns null.
     */
    private TextView noEvents                           = null;
    private TextView noInternet                         = null;
    private View eventListRootView                      = null;
    private ListView eventListView                      = null;
    private SwipeRefreshLayout swipeRefreshLayout       = null;

    private LinearLayout noInternetContainer            = null;
    private LinearLayout noEventContainer               = null;

    private LinearLayout eventListParentConteiner       = null;
    private LinearLayout eventListTutorial              = null;

    private ImageView eventListGotIt                    = null;

    /**
     * After the first call, views set earlier are kept. Callers that need those views cleared must
     * use getNewInstance.
     */
    public static EventTabComponents getInstance(Context mcontext) {
        if (INSTANCE == null) {
            INSTANCE = new EventTabComponents();
        }

        context = mcontext;

        return INSTANCE;
    }

    /**
     * All view fields of the new instance are null, so every view must be set again through the
     * setters.
     */
    public static EventTabComponents getNewInstance(Context mcontext) {
        INSTANCE = new EventTabComponents();
        context = mcontext;

        return INSTANCE;
    }

    public ImageView getEventListGotIt() {
        return eventListGotIt;
    }

    public void setEventListGotIt(ImageView eventListGotIt) {
        this.eventListGotIt = eventListGotIt;
    }

    public TextView getNoEvents() {
        return noEvents;
    }

    public void setNoEvents(TextView noEvents) {
        this.noEvents = noEvents;
    }

    public View getEventListRootView() {
        return eventListRootView;
    }

    public void setEventListRootView(View eventListRootView) {
        this.eventListRootView = eventListRootView;
    }

    public ListView getEventListView() {
        return eventListView;
    }

    public void setEventListView(ListView eventListView) {
        this.eventListView = eventListView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public LinearLayout getEventListParentConteiner() {
        return eventListParentConteiner;
    }

    public void setEventListParentConteiner(LinearLayout eventListParentConteiner) {
        this.eventListParentConteiner = eventListParentConteiner;
    }

    public LinearLayout getEventListTutorial() {
        return eventListTutorial;
    }

    public void setEventListTutorial(LinearLayout eventListTutorial) {
        this.eventListTutorial = eventListTutorial;
    }

    public TextView getNoInternet() {
        return noInternet;
    }

    /**
     * Also applies the typeface returned by Common.getRobotoRegular(). Because of that call,
     * passing null throws a NullPointerException instead of just storing it.
     */
    public void setNoInternet(TextView noInternet) {
        this.noInternet = noInternet;
        this.noInternet.setTypeface(Common.getRobotoRegular());
    }

    public LinearLayout getNoInternetContainer() {
        return noInternetContainer;
    }

    public void setNoInternetContainer(LinearLayout noInternetContainer) {
        this.noInternetContainer = noInternetContainer;
    }

    public LinearLayout getNoEventContainer() {
        return noEventContainer;
    }

    public void setNoEventContainer(LinearLayout noEventContainer) {
        this.noEventContainer = noEventContainer;
    }
}
