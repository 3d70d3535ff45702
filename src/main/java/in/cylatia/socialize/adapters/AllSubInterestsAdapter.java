/*
 * Grid adapter that shows each string in gridValues as a sub-interest name, using the
 * grid_view_sub_interests layout and the Roboto Medium typeface from Common.
 */
package in.cylatia.socialize.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;

import java.util.ArrayList;

/**
 * An array adapter used to populate child interest names onto grid view, visible on "all interests"
 * screen.
 * 
 */
public class AllSubInterestsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so it is shared by all instances and replaced each time a new adapter is
	 * constructed.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<String> gridValues;

	public AllSubInterestsAdapter(Context context, ArrayList<String> gridValues) {
		this.context = context;
		this.gridValues = gridValues;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return gridValues.size();
	}

	@Override
	public Object getItem(int position) {
		return gridValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just the positions in gridValues.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the returned view always carries this position's
		// text.
		Holder holder = new Holder();
		View rowView = inflater.inflate(R.layout.grid_view_sub_interests, null);
		holder.subInterestName = (TextView) rowView.findViewById(R.id.tv_gridview_subinterests);
		holder.subInterestName.setTypeface(Common.getRobotoMedium());
		holder.subInterestName.setText(gridValues.get(position));
		return rowView;
	}

	/**
	 * A class contains all the required variables in adapter
	 * 
	 */
	public class Holder {
		TextView subInterestName;
	}
}
