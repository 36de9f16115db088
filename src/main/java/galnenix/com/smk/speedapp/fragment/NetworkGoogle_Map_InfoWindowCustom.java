/*
 * Supplies the map's info window. getInfoWindow inflates popup_google_map and fills its two text
 * views with the marker's title and snippet, replacing the whole default frame. The map consults
 * getInfoContents only when getInfoWindow returns null.
 */
package galnenix.com.smk.speedapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import galnenix.com.smk.speedapp.R;

public class NetworkGoogle_Map_InfoWindowCustom implements GoogleMap.InfoWindowAdapter {
    Context context;
    LayoutInflater inflater;

    public NetworkGoogle_Map_InfoWindowCustom(Context ctx){
        context = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call with no parent. The map renders it as a static
        // image, so later changes to it are not shown.
        View mView =  LayoutInflater.from(context).inflate(R.layout.popup_google_map,null);
        TextView tvTitle = mView.findViewById(R.id.popup_google_map_tv_title);
        TextView tvAddress = mView.findViewById(R.id.popup_google_map_tv_address);
        tvTitle.setText(marker.getTitle());
        tvAddress.setText(marker.getSnippet());
        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
