/*
 * Shows the stored mutual likes sorted by name. One query of chat_users feeds a
 * SimpleCursorAdapter. Its binder loads each picture URL with Picasso and formats each name with
 * Common.getCamelCaseMsg. An empty result shows tv_no_matches instead of the list.
 */
package in.cylatia.socialize;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;

/**
 * Lists the stored mutual likes (chat_users) with name and picture.
 */
public class Matches extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches);

        ListView listView = (ListView) findViewById(R.id.lv_matches);
        listView.setEmptyView(findViewById(R.id.tv_no_matches));

        // The query runs once, on the main thread, with no loader, so this code does not refresh
        // the list when chat_users changes later.
        Cursor cursor = getContentResolver().query(SocializeContract.ChatUsersEntry.CONTENT_URI,
                null, null, null, "user_name ASC");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_matches, cursor,
                new String[]{"user_name", "user_image"},
                new int[]{R.id.tv_match_name, R.id.iv_match_pic}, 0);
        // Returning true tells the adapter the view is already bound, so its default binding is
        // skipped. Every mapped view passes through here: the picture by URL and the name as text.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                if (view.getId() == R.id.iv_match_pic) {
                    Picasso.with(Matches.this).load(c.getString(columnIndex)).into((ImageView) view);
                } else {
                    ((TextView) view).setText(Common.getCamelCaseMsg(c.getString(columnIndex)));
                }
                return true;
            }
        });
        listView.setAdapter(adapter);
    }
}
