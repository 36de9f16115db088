/*
 * Shows network locations as cards in a RecyclerView. Each card holds a name, an address, a phone
 * number, an approximate distance from the current location and a navigation button.
 * onCreateViewHolder inflates a card and wires its button, and onBindViewHolder fills the text and
 * uses the coordinates to decide whether the distance and the button are usable. A tap on the
 * button sends that item's latitude, longitude and name to the NetworkSearchResponse listener
 * registered through addListenerNetworkSearchResponse.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;

import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.fragment.NetworkGoogleMapFragment;
import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;

import java.util.ArrayList;

public class NetworkSearchAdapter extends RecyclerView.Adapter<NetworkSearchAdapter.NetworkSearchViewHolder> {

    private Context context;
    private ArrayList<NetworkSmkModel> arrayNetwork = null;
    private LatLng currentLatLng;


    /**
     * An inner, non-static class, so the click handler can read the adapter's arrayNetwork and
     * listener.
     */
    public class NetworkSearchViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cv_network_search_cardview)
        CardView cardView;

        TextView tv_title,tv_address,tv_tel,tv_distance;
        ImageButton img_bt;


        public NetworkSearchViewHolder(View v) {
            super(v);

            tv_title = (TextView) v.findViewById(R.id.cv_tv_title);
            tv_address = (TextView) v.findViewById(R.id.cv_tv_address);
            tv_tel = (TextView) v.findViewById(R.id.cv_tv_tel);
            img_bt = (ImageButton) v.findViewById(R.id.cv_ib_navigation);
            tv_distance = (TextView) v.findViewById(R.id.cv_tv_distance);

            // The item is looked up with getAdapterPosition when the tap happens, not fixed at
            // bind time, so it follows the holder's current position. A listener must be
            // registered before any tap reaches here, because it is called without a null check.
            // Coordinates go out as String.valueOf of the doubles, so 13.7 becomes "13.7".
            img_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getListenerAsyncTask.NetworkSearchResponse(String.valueOf(arrayNetwork.get(getAdapterPosition()).network_04lat),
                            String.valueOf(arrayNetwork.get(getAdapterPosition()).network_05lng),
                            arrayNetwork.get(getAdapterPosition()).network_06name);

                }
            });

        }
    }

    /**
     * currentLatLng may be null; in that case every card shows "-" for distance and a disabled
     * button.
     */
    public NetworkSearchAdapter(ArrayList<NetworkSmkModel> arrayNetwork, Context context ,LatLng currentLatLng){

        this.arrayNetwork = arrayNetwork;
        this.context = context;
        this.currentLatLng =currentLatLng;

    }

    NetworkSearchResponse getListenerAsyncTask;
    public void addListenerNetworkSearchResponse(NetworkSearchResponse getListenerAsyncTask) {
        this.getListenerAsyncTask = getListenerAsyncTask;
    }

    public interface NetworkSearchResponse {
        void NetworkSearchResponse(String lat, String lng, String title);
    }


    @Override
    public NetworkSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.cardview_fragment_network_search, parent, false);
        NetworkSearchViewHolder viewHolder = new NetworkSearchViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NetworkSearchViewHolder holder, int position) {


        if(holder instanceof NetworkSearchViewHolder){


            NetworkSmkModel obj = arrayNetwork.get(position);


            holder.tv_title.setText(obj.network_06name);
            holder.tv_address.setText(obj.network_09address);

            // Only an exactly empty phone string is replaced by " - ".
            if("".equals(obj.network_07tel)){
                holder.tv_tel.setText(" - ");
            }
            else{
                holder.tv_tel.setText(obj.network_07tel);
            }



                // A latitude or longitude of exactly 0.0 is treated as unknown. When both are set
                // and a current location exists, the distance is formatted with two decimals in
                // the default locale, so 3.456 becomes ≈3.46 followed by the fixed suffix, and the
                // button is enabled and tinted blue. Otherwise the text is "-" and the button is
                // disabled and tinted with the normal drawer icon colour. Both branches set all
                // three, which recycled holders need.
                if( obj.network_04lat != 0.0 &&  obj.network_05lng != 0.0 && currentLatLng != null) {


                    double currentLat = currentLatLng.latitude;
                    double currentLng = currentLatLng.longitude;
                    LatLng currentLatLngInstance = new LatLng(currentLat,currentLng);

                    LatLng networkLatLngInstance = new LatLng( obj.network_04lat, obj.network_05lng);

                    double distance = NetworkGoogleMapFragment.CalculationByDistance(currentLatLngInstance,networkLatLngInstance);
                    holder.tv_distance.setText(String.format("≈%.2f กม.", distance));
                    holder.img_bt.setEnabled(true);
                    holder.img_bt.setColorFilter(ContextCompat.getColor(context, R.color.blue));

                }
                else{
                    holder.tv_distance.setText("-");
                    holder.img_bt.setEnabled(false);
                    holder.img_bt.setColorFilter(ContextCompat.getColor(context, R.color.nav_drawer_item_icon_normal));
                }

        }
    }

    @Override
    public int getItemCount() {

        if(arrayNetwork.size() != 0) {
            return arrayNetwork.size();
        }
        else{
            return 0;
        }
    }
}
