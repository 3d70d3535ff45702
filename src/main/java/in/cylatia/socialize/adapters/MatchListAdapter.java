/*
 * Binds a cursor of users into tiles that show a name, a profile picture loaded by Picasso and a
 * like marker, and opens ViewUserDetails for the tapped user. Each bind builds a new holder,
 * stores it as the view's tag and reads it straight back.
 */
package in.cylatia.socialize.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.cylatia.socialize.R;
import in.cylatia.socialize.ViewUserDetails;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.util.SquareImageView;

import java.util.Date;

public class MatchListAdapter extends CursorAdapter
{
    public MatchListAdapter(Context context, Cursor c, int flags) {
        super(context, c, 0);
    }


    public class ViewHolder {
        TextView about;
        SquareImageView profilePic;
        TextView name;
        LinearLayout linearLayout;
        FrameLayout frameLayout;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_view_socialize, parent, false);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The child views are looked up again on every bind, because no holder is reused from an
        // earlier tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.linearLayout = (LinearLayout)view.findViewById(R.id.ll_socialize_tab);
        viewHolder.profilePic = (SquareImageView)view.findViewById(R.id.iv_socialze_tab);
        viewHolder.name = (TextView)view.findViewById(R.id.tv_name_socialize_tab);
        viewHolder.frameLayout = (FrameLayout) view.findViewById(R.id.fl_like_user_container);

        // The font file is loaded from assets again on every bind.
        final Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto/Roboto-Regular.ttf");
        viewHolder.name.setTypeface(myCustomFont);
        view.setTag(viewHolder);

        final Integer userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        final String profilePic = cursor.getString(cursor.getColumnIndexOrThrow("profile_pic"));
        final String dob = cursor.getString(cursor.getColumnIndexOrThrow("birthday"));
        // The like marker is shown only when is_liked equals 1; any other value hides it.
        final Integer isLiked = cursor.getInt(cursor.getColumnIndexOrThrow("is_liked"));

        // birthday holds a number of milliseconds that is turned into a Date; a null or empty
        // value skips this step.
        if(dob != null && !dob.equals("")){
            Long dobl = Long.valueOf(dob);
             Common.convertDateToAge(new Date(dobl));
        }
        ViewHolder mainViewHolder = (ViewHolder) view.getTag();
        // The name goes through Common.getCamelCaseMsg before it is displayed.
        mainViewHolder.name.setText(Common.getCamelCaseMsg(name));
        if(isLiked == 1) {
            mainViewHolder.frameLayout.setVisibility(View.VISIBLE);
        }else{
            mainViewHolder.frameLayout.setVisibility(View.GONE);
        }
        // fit() sizes the image to the view's measured bounds, and the placeholder is shown until
        // loading finishes.
        Picasso.with(context).load(profilePic).placeholder(R.drawable.image_progress_circle).fit().into(mainViewHolder.profilePic);
        mainViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewUserDetails.class);
                intent.putExtra("userId",userId);
                // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity,
                // and REORDER_TO_FRONT brings an existing ViewUserDetails forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                context.startActivity(intent);


            }
        });
    }
}
