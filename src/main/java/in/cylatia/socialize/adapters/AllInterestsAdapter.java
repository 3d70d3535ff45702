/*
 * Feeds an expandable list where each group is an InterestObject from interestList and that
 * group's children are the rows of the Cursor stored in the interests map under the group's parent
 * interest name. Group views show the parent icon decoded from base64, the group colour as
 * background and an up or down arrow that follows the expanded state. Child views move the group's
 * cursor to the child position, read the row and build an InterestObject from it. They then check
 * it against Common.getInterestList() to choose between the tinted, checked look and the grey
 * unchecked look. Every group's parent interest name must be a key in the map, or the cursor
 * lookup yields null.
 */
package in.cylatia.socialize.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.util.ImageUtils;
import in.cylatia.socialize.util.InterestObject;

import java.util.HashMap;
import java.util.List;

public class AllInterestsAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Replaced by a new object on every getChildView call and used only as the key for the
	 * selection check there.
	 */
	private InterestObject interestObject;
	// Interest category and interests hashmap
	private HashMap<String, Cursor> interests;
	private List<InterestObject> interestList;

	public AllInterestsAdapter(Context context, HashMap<String, Cursor> interests,
							   List<InterestObject> interestList) {
		this.context = context;
		this.interests = interests;
		this.interestList = interestList;
	}

	@Override
	public int getGroupCount() {
		return interestList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count of a group is the row count of that group's cursor.
		return interests.get(interestList.get(groupPosition).getParentInterestName()).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return interestList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole cursor for the group, not one row; childPosition is not used here, so
		// callers must move the cursor themselves, as getChildView does.
		return interests.get(interestList.get(groupPosition).getParentInterestName());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions and repeat across groups, which is why hasStableIds
		// reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled view is handed in; every field of a reused
		// view is set again below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_view_all_interests, parent, false);
		}
		InterestObject interestObject = (InterestObject) getGroup(groupPosition);
		String parentName = interestObject.getParentInterestName();
		String color = interestObject.getInterestColor();
		String icon = interestObject.getParentInterestIcon();
		// Setting icon for parent interest name
		ImageView parentIcon = (ImageView) convertView.findViewById(R.id.iv_all_interest_icon);
		parentIcon.setBackground(ImageUtils.base64ToDrawable(icon));
		LinearLayout container = (LinearLayout) convertView
				.findViewById(R.id.ll_all_interest_parent_container);
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// text it cannot parse.
		container.setBackgroundColor(Color.parseColor(color));
		// Setting parent interest textview
		TextView parentInterestText = (TextView) convertView
				.findViewById(R.id.tv_all_interest_parent_name);
		parentInterestText.setText(parentName);
		parentInterestText.setTypeface(Common.getRobotoRegular());
		// The arrow drawable sits at the right end of the text and flips with the expanded state.
		if (isExpanded) {
			// Making textview bold when expanded
			parentInterestText.setTypeface(null, Typeface.BOLD);
			parentInterestText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.up_arrow_icon, 0);
		} else {
			// Change the textview to normal text style
			parentInterestText.setTypeface(null, Typeface.NORMAL);
			parentInterestText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.down_arrow_icon, 0);
		}
		return convertView;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_view_sub_interests, parent, false);
		}
		Cursor childCursor = (Cursor) getChild(groupPosition, childPosition);
		// All children of a group share one cursor whose position is left wherever the last call
		// put it, so it has to be moved before any column is read.
		childCursor.moveToPosition(childPosition);
		String childIterestName = childCursor.getString(childCursor
				.getColumnIndexOrThrow("name"));
		String childInterestIcon = childCursor.getString(childCursor
				.getColumnIndexOrThrow("sub_interest_image"));
		String interestColor = childCursor.getString(childCursor
				.getColumnIndexOrThrow("color_code"));
		// Getting child interest id
		int childInterestId = childCursor.getInt(childCursor
				.getColumnIndexOrThrow("sub_interest_id"));
		// getting parent interest id
		int parentInterestId = childCursor.getInt(childCursor
				.getColumnIndexOrThrow("interest_id"));
		// Setting child interest name
		TextView subInterestText = (TextView) convertView
				.findViewById(R.id.tv_gridview_subinterests);
		subInterestText.setText(childIterestName);
		subInterestText.setTypeface(Common.getRobotoRegular());
		LinearLayout container = (LinearLayout) convertView
				.findViewById(R.id.ll_grid_view_subinterests_main_container);
		// Getting check icon view
		ImageView check = (ImageView) convertView.findViewById(R.id.iv_grid_view_subinterests_check);
		// Setting icon for child interest
		ImageView iconView = (ImageView) convertView
				.findViewById(R.id.iv_grid_view_subinterests_icon);
		iconView.setBackground(ImageUtils.base64ToDrawable(childInterestIcon));
		// Converting db cursor to child interest object
		interestObject = new InterestObject();
		interestObject.setChildInterestId(childInterestId);
		interestObject.setParentInterestId(parentInterestId);
		interestObject.setChildInterestName(childIterestName);
		interestObject.setChildInterestIcon(childInterestIcon);
		interestObject.setInterestColor(interestColor);
		// Check whether user selected this interest or not, if selected then show in
		// selected color with the check icon
		if (Common.getInterestList().contains(interestObject)) {
			// Inserts an alpha of 0x80 after the '#', so "#FF5722" becomes "#80FF5722", the same
			// colour at about half opacity; this expects a seven-character "#RRGGBB" code.
			String childColor = interestColor.substring(0, 1) + "80"
					+ interestColor.substring(1, interestColor.length());
			container.setBackgroundColor(Color.parseColor(childColor));
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.INVISIBLE);
			// Unselected children always get the grey500 resource colour, whatever the group
			// colour.
			container.setBackgroundColor(context.getResources().getColor(R.color.grey500));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
