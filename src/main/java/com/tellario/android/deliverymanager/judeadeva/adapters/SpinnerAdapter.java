/*
 * Spinner adapter over orders that renders the same map_list_item layout in two levels of detail.
 * The closed spinner shows the order number with pick-up and drop-off city and zip, and the open
 * drop-down adds each street address before the city. Both methods inflate rows against the parent
 * without attaching them, cache the five labels in a ViewHolder tag, and reuse that tag when a row
 * is recycled.
 */
package com.tellario.android.deliverymanager.judeadeva.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellario.android.deliverymanager.judeadeva.R;
import com.tellario.android.deliverymanager.judeadeva.models.Order;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<Order> {

    private Activity activity;

    /**
     * Same list given to ArrayAdapter; both view methods read from it by position.
     */
    private ArrayList<Order> orders;

    /**
     * Both view methods fill these same five labels from the same layout; the fields are
     * package-private and reached only through the row tag.
     */
    public static class ViewHolder
    {
        TextView txtOrderNum;

        TextView txtPickUpCity;
        TextView txtPickUpZip;

        TextView txtDropOffCity;
        TextView txtDropOffZip;

    }

    public SpinnerAdapter(Activity a, int textViewResourceId, ArrayList<Order> _orders)
    {
        super(a, textViewResourceId, _orders);
        this.activity = a;
        this.orders = _orders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        final Order order = orders.get(position);

        ViewHolder holder;
        if(row==null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Passing the parent with attach set to false applies the layout root's own layout
            // params while leaving attachment to the spinner.
            row = inflater.inflate(R.layout.map_list_item, parent, false);

            holder = new ViewHolder();
            holder.txtOrderNum = (TextView)row.findViewById(R.id.txtMapOrderNum);

            holder.txtPickUpCity = (TextView)row.findViewById(R.id.txtMapPUCity);
            holder.txtPickUpZip = (TextView)row.findViewById(R.id.txtMapPUZip);

            holder.txtDropOffCity = (TextView)row.findViewById(R.id.txtMapDropCity);
            holder.txtDropOffZip = (TextView)row.findViewById(R.id.txtMapDropZip);

            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }

        if(order!=null){
            //Order#
            holder.txtOrderNum.setText(order.getOrdernum());

            // The PU and DO prefixes tell the two city labels apart; zips are shown without a
            // prefix.
            holder.txtPickUpCity.setText("PU: " + order.getPcity());
            holder.txtPickUpZip.setText(order.getPzip());

            holder.txtDropOffCity.setText("DO: " + order.getDcity());
            holder.txtDropOffZip.setText(order.getDzip());
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Same inflate-and-cache steps as getView; only the text bound below differs.
        View row = convertView;

        final Order order = orders.get(position);

        ViewHolder holder;
        if(row==null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.map_list_item, parent, false);

            holder = new ViewHolder();
            holder.txtOrderNum = (TextView)row.findViewById(R.id.txtMapOrderNum);

            holder.txtPickUpCity = (TextView)row.findViewById(R.id.txtMapPUCity);
            holder.txtPickUpZip = (TextView)row.findViewById(R.id.txtMapPUZip);

            holder.txtDropOffCity = (TextView)row.findViewById(R.id.txtMapDropCity);
            holder.txtDropOffZip = (TextView)row.findViewById(R.id.txtMapDropZip);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        if(order!=null)
        {
            holder.txtOrderNum.setText(order.getOrdernum());

            // Street and city are joined with a comma after the prefix, giving PU: street, city,
            // whereas the closed view shows the city alone.
            holder.txtPickUpCity.setText("PU: " + order.getPaddr() + ", " + order.getPcity());
            holder.txtPickUpZip.setText(order.getPzip());

            holder.txtDropOffCity.setText("DO: " + order.getDaddr() + ", " + order.getDcity());
            holder.txtDropOffZip.setText(order.getDzip());
        }

        return row;
    }
}
