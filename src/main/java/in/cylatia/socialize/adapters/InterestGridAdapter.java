/*
 * Shows a list of InterestObject entries as grid cells, each with a coloured background, a name
 * and a base64 icon, and optionally a delete control. Deleting an entry marks it with state -1 in
 * Common's interest update map, removes it from the backing list and refreshes the grid.
 */
package in.cylatia.socialize.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.util.ImageUtils;
import in.cylatia.socialize.util.InterestObject;

import java.util.List;

public class InterestGridAdapter extends BaseAdapter
{
    private List<InterestObject> gridValues;
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it with one
     * from the newest context.
     */
    private static LayoutInflater inflater = null;
    private boolean deletable;
    private Context context;
    private LinearLayout selectedInterestContainer;

    public InterestGridAdapter(Context context,List<InterestObject> gridValues, LinearLayout selectedInterestContainer,boolean deletable )
    {
        this.context = context;
        this.gridValues = gridValues;
        this.selectedInterestContainer = selectedInterestContainer;
        this.deletable = deletable;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return gridValues.size();
    }

    public Object getItem(int i)
    {
        return gridValues.get(i);
    }

    /**
     * Item ids are positions, so they shift whenever an entry is removed.
     */
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Inflates a new row on every call and does not use the recycled view argument.
     * Color.parseColor throws IllegalArgumentException if the interest colour is not a valid
     * colour string, and setBackground needs API 16, which is why the method carries this
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public View getView(final int i, View view, ViewGroup viewGroup)
    {
        View rowView;
        final Holder holder = new Holder();
        rowView = inflater.inflate(R.layout.grid_view_interests, null);
        holder.interestIcon = (ImageView) rowView.findViewById(R.id.iv_grid_view_interests_icon);
        holder.interestName = (TextView) rowView.findViewById(R.id.tv_gridview_interests);
        holder.interestName.setTypeface(Common.getRobotoMedium());
        holder.mainContainer = (LinearLayout)rowView.findViewById(R.id.ll_grid_view_interests_main_container);
        holder.deleteContainer = (LinearLayout)rowView.findViewById(R.id.ll_edit_profile_delete_interest_container);
        if(deletable) {
            holder.deleteContainer.setVisibility(View.VISIBLE);
        }else
            holder.deleteContainer.setVisibility(View.GONE);

        holder.mainContainer.setBackgroundColor(Color.parseColor(gridValues.get(i).getInterestColor()));
        holder.interestName.setText(gridValues.get(i).getChildInterestName());
        holder.interestIcon.setBackground(ImageUtils.base64ToDrawable(gridValues.get(i).getChildInterestIcon()));
        // The listener captures position i; notifyDataSetChanged rebuilds the rows, so the
        // remaining cells get listeners that use their new positions.
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the interest already has a pending update, that entry is marked -1; otherwise
                // this item is marked -1 and added. This keeps at most one map entry per child
                // interest id.
                if(Common.getInterestListUpdate().containsKey(gridValues.get(i).getChildInterestId())) {
                    Common.getInterestListUpdate().get(gridValues.get(i).getChildInterestId()).setState(-1);
                }else {
                    gridValues.get(i).setState(-1);
                    Common.getInterestListUpdate().put(gridValues.get(i).getChildInterestId(), gridValues.get(i));
                }
                // The selected container is hidden only when Common.getInterestList() is empty,
                // and that check runs after the entry is removed from gridValues.
                gridValues.remove(i);
                if(Common.getInterestList().isEmpty()){
                    selectedInterestContainer.setVisibility(View.GONE);
                }else
                    selectedInterestContainer.setVisibility(View.VISIBLE);
                notifyDataSetChanged();

            }
        });
        return rowView;
    }

    public class Holder
    {
        ImageView interestIcon;
        ImageView deleteIcon;
        TextView interestName;
        LinearLayout mainContainer;
        LinearLayout deleteContainer;
    }
}
