/*
 * Lists network locations in a RecyclerView, filtered by a type id, province, district and name. A
 * host can call setTypeId before the view exists, and onCreateView's first RefreshRecyclerMap then
 * uses those filters and that position. Each later RefreshRecyclerMap call builds a new adapter
 * from a fresh query. Responses the adapter reports are passed on unchanged to the listener
 * registered with addListenerNetworkSearchFragmentResponse.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.NetworkDao;
import galnenix.com.smk.speedapp.fragment.adapter.NetworkSearchAdapter;
import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;

import java.util.ArrayList;

public class NetworkSearchFragment extends Fragment implements NetworkSearchAdapter.NetworkSearchResponse {

    /**
     * Receives forwarded adapter responses. NetworkSearchResponse calls it without checking for
     * null, so it must be set before the adapter can report anything.
     */
    private NetworkSearchFragmentResponse getListener;

    @BindView(R.id.network_search_recyclerview)
    RecyclerView recyclerView;

    /**
     * Filter state for the first load: TYPE_01HOSPITAL with no province, district or name until
     * setTypeId replaces them.
     */
    private String type_id = NetworkDao.TYPE_01HOSPITAL;
    private String search_province = null;
    private String search_district = null;
    private String search_name = null;
    /**
     * Handed to every new adapter; it stays null unless setTypeId supplies a position.
     */
    private LatLng currentLatLng = null;

    public void addListenerNetworkSearchFragmentResponse(NetworkSearchFragmentResponse delegate) {
        this.getListener = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_network_search, container, false);

        ButterKnife.bind(this, contentView);

        LinearLayoutManager linearLayoutManager;
        // Fragment.getContext exists only from API 23 (M), so older devices use the activity as
        // the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            linearLayoutManager = new LinearLayoutManager(getContext());
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
        }
        recyclerView.setLayoutManager(linearLayoutManager);

        // The first fill uses the stored fields, which is how values given to setTypeId take
        // effect.
        RefreshRecyclerMap(type_id, search_province, search_district, search_name);

        return contentView;
    }

    /**
     * Only type_id is kept in the fields; the other three arguments are used for this query alone,
     * so a later onCreateView falls back to the setTypeId values. It needs recyclerView bound, so
     * it works only once onCreateView has run.
     */
    public void RefreshRecyclerMap(String type_id, String search_province, String search_district, String search_name) {

        this.type_id = type_id;

        ArrayList<NetworkSmkModel> networkSmkArray = new ArrayList<>();
        NetworkSmkModel[] results;
        // The branch type is queried through getBranch with a fixed "B" first argument; every
        // other type goes to getNetwork with the type id.
        if(NetworkDao.TYPE_00BRANCH.equals(type_id)) {
            results = NetworkDao.getBranch("B", search_province, search_district, search_name);
        } else {
            results = NetworkDao.getNetwork(this.type_id, search_province, search_district, search_name);
        }
        for (NetworkSmkModel item : results) {
            networkSmkArray.add(item);
        }

        NetworkSearchAdapter networkSearchAdapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkSearchAdapter = new NetworkSearchAdapter(networkSmkArray, getContext(), currentLatLng);
        } else {
            networkSearchAdapter = new NetworkSearchAdapter(networkSmkArray, getActivity(), currentLatLng);
        }
        // Registering this fragment routes the adapter's responses to NetworkSearchResponse below.
        networkSearchAdapter.addListenerNetworkSearchResponse(this);

        recyclerView.setAdapter(networkSearchAdapter);

    }

    /**
     * Only stores values and does not reload the list. Call it before the view is created, or
     * follow it with RefreshRecyclerMap.
     */
    public void setTypeId(String type_id, String search_province, String search_district, String search_name, LatLng currentLatLng) {
        this.type_id = type_id;
        this.search_province = search_province;
        this.search_district = search_district;
        this.search_name = search_name;
        this.currentLatLng = currentLatLng;
    }

    @Override
    public void NetworkSearchResponse(String province, String district, String name) {
        getListener.NetworkSearchResponse(province, district, name);
    }

    public interface NetworkSearchFragmentResponse {
        void NetworkSearchResponse(String province, String district, String name);
    }
}
