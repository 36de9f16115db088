/*
 * Adapts an array of strings to navigation drawer rows. It picks one row layout for the first
 * entry, another for the last entry and the given layout for all the rest, and puts each string
 * into that row's drawer_text view.
 */
package galnenix.com.smk.speedapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class DrawerListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final int layoutResourceId;
    private String[] data = null;

    public DrawerListAdapter(Context context,
                             int layoutResourceId,
                             String[] data) {

        super(context, layoutResourceId, data);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {

        View rowView;

        // The context must be an Activity, because it is cast here to get the inflater.
        // convertView is ignored, so every call inflates a fresh row.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // With a one-item array, position 0 is also the last position; this branch wins, so the
        // username layout is used. All three layouts must contain R.id.drawer_text, or setText
        // fails.
        if (position == 0) {

            rowView = inflater.inflate(R.layout.navigation_drawer_list_item_username, parent, false);
        } else if (position == (data.length - 1)) {

            rowView = inflater.inflate(R.layout.navigation_drawer_list_item_last, parent, false);
        } else {

            rowView = inflater.inflate(this.layoutResourceId, parent, false);
        }

        TextView txtTitle = (TextView) rowView.findViewById(R.id.drawer_text);
        txtTitle.setText(data[position]);

        return rowView;
    }
}
