/*
 * Supplies sub-interest search suggestions to an auto-complete field. Filtering runs a name LIKE
 * query through the content resolver, each match is drawn with its name, colour and base64 icon,
 * and a chosen row is turned into its name text. The adapter starts with no cursor, and rows
 * appear only after a filter runs.
 */
package in.cylatia.socialize.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.ImageUtils;

public class ItemAutoTextAdapter extends CursorAdapter {

    private Context context;
    private LinearLayout linearLayout;
    private GridView gridView;
    public ItemAutoTextAdapter(Context context, LinearLayout linearLayout,GridView gridView) {
        // Starts with a null cursor; CursorAdapter's filter swaps in the cursor that
        // runQueryOnBackgroundThread returns.
        super(context, null);
        this.context = context;
        this.linearLayout = linearLayout;
        this.gridView = gridView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor cursor;
        // A FilterQueryProvider set on the adapter takes priority over the built-in content query.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // A null constraint is replaced by a fixed placeholder so the LIKE pattern can still
            // be built. Typed text "yog" becomes "%yog%", which matches any name containing it.
            String s = (constraint != null) ? constraint.toString() : "@@@@";
             cursor  = context.getContentResolver().query(SocializeContract.SubInterestEntry.buildSearchSubInterestUri(),
                    null, "sub_interest.name like ?",
                    new String[]{"%" + s + "%"}, null);
        }
        return cursor;
    }
    @Override
    public String convertToString(Cursor cursor) {
        final int columnIndex = cursor.getColumnIndexOrThrow("name");
        return cursor.getString(columnIndex);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final int itemColumnIndex = cursor.getColumnIndexOrThrow("name");
        final String icon = cursor.getString(cursor.getColumnIndexOrThrow("sub_interest_image"));
        final String bgColor = cursor.getString(cursor.getColumnIndexOrThrow("color_code"));
        TextView interestName = (TextView) view.findViewById(R.id.tv_dropdown_interests);
        interestName.setTypeface(Common.getRobotoRegular());
        interestName.setText(cursor.getString(itemColumnIndex));
        LinearLayout containerBg = (LinearLayout)view.findViewById(R.id.ll_dropdown_bg);
        containerBg.setBackgroundColor(Color.parseColor(bgColor));
        ImageView interestIcon = (ImageView)view.findViewById(R.id.iv_dropdown_interests_icon);
        interestIcon.setBackground(ImageUtils.base64ToDrawable(icon));



    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.dropdown_search_interest,
                parent, false);

        return view;
    }


}
