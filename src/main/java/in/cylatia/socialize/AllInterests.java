/*
 * Loads every parent interest from the content provider and, for each one, runs a second query for
 * its sub-interests filtered by the parent's id, keeping that child cursor open. Parent rows
 * become InterestObject entries in interestList, and the cursors go into a map keyed by parent
 * name; both feed the expandable list adapter. A child click rebuilds an InterestObject from the
 * clicked cursor row and toggles it in Common's selected list and pending-update map, recolouring
 * the row. Child clicks, the done item and back press each set RESULT_OK with an empty intent.
 */
package in.cylatia.socialize;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.cylatia.socialize.adapters.AllInterestsAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.InterestObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *Class reads all interests and their sub-interests from the content provider and shows them in an expandable list
 */
public class AllInterests extends AppCompatActivity {

    ExpandableListView expList;
    /**
     * Group positions in the list are indexes into this list; the child-click handler turns a
     * group index into a parent name and then into that parent's cursor.
     */
    List<InterestObject> interestList;
    /**
     * Keyed by parent name, so two parents sharing a name leave one cursor in the map while
     * interestList still holds both entries. The child cursors stay open for the activity's
     * lifetime, because the adapter and the child-click handler both read from them, and are
     * closed in onDestroy.
     */
    HashMap<String,Cursor> subInterestCursors=new HashMap<String,Cursor>();
    /**
     * Scratch object, overwritten on each loop pass and each child click.
     */
    InterestObject interestObject;
    AllInterestsAdapter adapter;
    LinearLayout expListContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_interests);

        expList=(ExpandableListView)findViewById(R.id.lv_all_interests);
        expListContainer=(LinearLayout)findViewById(R.id.ll_all_interest_parent_container);

        Cursor parent= getContentResolver().query(SocializeContract.InterestEntry.CONTENT_URI, null, null, null, null);

        interestList=new ArrayList<>();
        // The cursor starts before the first row, so this visits every row and adds nothing when
        // the table is empty.
        while(parent.moveToNext()){
            String parentId=parent.getString(parent.getColumnIndexOrThrow("interest_id"));
            String parentName=parent.getString(parent.getColumnIndexOrThrow("name"));
            String interestColor=parent.getString(parent.getColumnIndexOrThrow("color_code"));
            String parentIcon=parent.getString(parent.getColumnIndexOrThrow("interest_image"));
            // One query per parent; the parent id is bound to the placeholder, so each cursor
            // holds only that parent's sub-interests.
            Cursor child=getContentResolver().query(
                    SocializeContract.SubInterestEntry.buildExpandableSubInterestUri(),null,
                    "interest.interest_id = ?",new String[]{parentId},null);
            interestObject=new InterestObject();
            interestObject.setParentInterestName(parentName);
            // interest_id is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException here.
            interestObject.setParentInterestId(Integer.parseInt(parentId));
            interestObject.setInterestColor(interestColor);
            interestObject.setParentInterestIcon(parentIcon);
            interestList.add(interestObject);
            subInterestCursors.put(parentName,child);
        }
        // Only the parent cursor is closed, because its values were copied into interestList; the
        // child cursors are still read later.
        parent.close();

        // The adapter gets the same map and list instances that the click handler reads.
        adapter=new AllInterestsAdapter(this,subInterestCursors,interestList);
        expList.setAdapter(adapter);


        expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning false leaves expand and collapse to the list's default handling.
                return false;
            }
        });
        //Called when a parent is expanded
        expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {

            }
        });
        //Called when a parent is collapsed
        expList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {

            }
        });
        //Called when a child is clicked
        expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                LinearLayout subInterestBg=(LinearLayout)view.findViewById(R.id.ll_grid_view_subinterests_main_container);
                ImageView check=(ImageView)view.findViewById(R.id.iv_grid_view_subinterests_check);
                String interestColor;
                //Getting the particular child at the clicked position
                Cursor childCursor=subInterestCursors.get(interestList.get(i).getParentInterestName());
                // The child position is used directly as the cursor row, so this relies on the
                // adapter listing children in cursor order.
                childCursor.moveToPosition(i1);
                String childIterestName=childCursor.getString(childCursor.getColumnIndexOrThrow("name"));
                String childInterestIcon=childCursor.getString(childCursor.getColumnIndexOrThrow("sub_interest_image"));
                interestColor=childCursor.getString(childCursor.getColumnIndexOrThrow("color_code"));
                int childInterestId=childCursor.getInt(childCursor.getColumnIndexOrThrow("sub_interest_id"));
                int parentInterestId=childCursor.getInt(childCursor.getColumnIndexOrThrow("interest_id"));
                interestObject=new InterestObject();
                interestObject.setChildInterestId(childInterestId);
                interestObject.setParentInterestId(parentInterestId);
                interestObject.setChildInterestName(childIterestName);
                interestObject.setChildInterestIcon(childInterestIcon);
                interestObject.setInterestColor(interestColor);
                // A new object is compared against the selected list, so the result rests on
                // InterestObject's equality rather than on identity.
                if(!Common.getInterestList().contains(interestObject)){
                    // State 1 marks a newly selected interest.
                    interestObject.setState(1);
                    //Inserting a 50% alpha into the "#RRGGBB" colour
                    interestColor=interestColor.substring(0,1)+"80"+interestColor.substring(1,interestColor.length());
                    subInterestBg.setBackgroundColor(Color.parseColor(interestColor));
                    check.setVisibility(View.VISIBLE);
                    // Keyed by child id, so a later deselect of the same sub-interest finds this
                    // entry.
                    Common.getInterestListUpdate().put(interestObject.getChildInterestId(), interestObject);
                    Common.getInterestList().add(interestObject);
                }
                else{
                    // State -1 marks a deselected interest.
                    interestObject.setState(-1);
                    check.setVisibility(View.INVISIBLE);
                    subInterestBg.setBackgroundColor(getBaseContext().getResources().getColor(R.color.grey500));
                    //Removing the existing interest
                    Common.getInterestList().remove(interestObject);
                    //Marking a pending update as deleted, otherwise queueing the deletion
                    if(Common.getInterestListUpdate().containsKey(childInterestId)){
                        Common.getInterestListUpdate().get(childInterestId).setState(-1);
                    }
                    else{
                        Common.getInterestListUpdate().put(childInterestId,interestObject);
                    }
                }
                //Notifying the expandable list adapter for the change
                synchronized (expList.getAdapter()){
                    // Redraws the rows so the new background and check mark show up.
                    adapter.notifyDataSetChanged();
                }
                Intent returnIntent = new Intent();
                // Each click sets the result, so the caller gets RESULT_OK even if the activity
                // ends some other way.
                setResult(RESULT_OK,returnIntent);
                // False means the click is not marked as consumed.
                return false;
            }
        });

        if (getSupportActionBar() != null) {
            // The Up arrow is hidden, so leaving goes through the done item or back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_all_interests, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The done item sets the result before finishing so the caller receives it.
        if(item.getItemId()==R.id.menu_done){
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the activity finishes, which super.onBackPressed
        // triggers.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes each child cursor opened in onCreate.
        for (Cursor child : subInterestCursors.values()) {
            child.close();
        }
    }
}
