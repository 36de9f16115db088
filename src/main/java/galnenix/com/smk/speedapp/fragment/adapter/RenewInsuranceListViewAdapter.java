/*
 * Shows a list of title and amount pairs in a ListView, one ArgsObject2 per row. getView inflates
 * the row layout only when no recycled view is passed in. It then looks up both labels on every
 * call and fills them from param1 and param2 of the item at the same position.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.misc.ArgsObject2;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;


public class RenewInsuranceListViewAdapter extends BaseAdapter
{
	/**
	 * Obtained from the activity in the constructor and used for every row inflation.
	 */
	private LayoutInflater inflater=null;
	private Activity activity;
	private ArrayList<ArgsObject2> dataArray;
	/**
	 * One holder is shared by all rows rather than kept per view, and each getView call refills it
	 * with the labels of the view being returned.
	 */
	private ViewHolder viewHolder;

    public RenewInsuranceListViewAdapter(Activity a, ArrayList<ArgsObject2> dataArray)
    {
    	this.activity=a;
        this.dataArray = dataArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public int getCount()
    {
        return dataArray.size();
    }

    @Override
	public Object getItem(int position)
    {
    	return dataArray.get(position);
    }

    @Override
	public long getItemId(int position)
    {
        return position;
    }

    static class ViewHolder
	{
		public TextView titleLabel;
		public TextView amountLabel;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView==null)
        {
        	convertView = inflater.inflate(R.layout.listmodel_renew_insurance_cell, null);
            viewHolder = new ViewHolder();
        }
        // These lookups run on every call instead of reading a tag, so the shared holder always
        // points at the labels of the current view, whether recycled or new.
        viewHolder.titleLabel = (TextView)convertView.findViewById(R.id.title_label);
        viewHolder.amountLabel = (TextView)convertView.findViewById(R.id.amount_label);

        ArgsObject2 objs = dataArray.get(position);

        // param1 and param2 must hold Strings or null, since any other type fails the cast with
        // ClassCastException.
        viewHolder.titleLabel.setText(Utilities.nullToStr((String)objs.param1));
        viewHolder.amountLabel.setText(Utilities.nullToStr((String)objs.param2));

        return convertView;
    }
}
