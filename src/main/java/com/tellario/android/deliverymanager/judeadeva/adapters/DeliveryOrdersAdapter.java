/*
 * Binds each Order in a shared list to a delivery row. Each row shows a status icon, pick-up and
 * delivery ETAs as HH:mm (green when set, red placeholders when not), the order number, the
 * client, and either the pick-up or the drop-off city and zip, depending on pick-up state. Row
 * widgets are looked up once per inflated row and kept in a ViewHolder tag, so recycled rows skip
 * findViewById. Check-box selection is kept in a boolean array indexed by list position and is
 * also copied onto each Order.
 */
package com.tellario.android.deliverymanager.judeadeva.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellario.android.deliverymanager.judeadeva.R;
import com.tellario.android.deliverymanager.judeadeva.models.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DeliveryOrdersAdapter extends ArrayAdapter<Order> {

    private Activity activity;

    /**
     * Same list handed to ArrayAdapter and read by position in getView; checkBoxState is sized
     * from it once in the constructor, so its indexes match the list's positions at that moment.
     */
    private ArrayList<Order> orders;

    /**
     * Selection per list position; it outlives the row views, which are recycled, and getView
     * restores each box from it.
     */
    private boolean[] checkBoxState;

    public static class ViewHolder{
        public TextView ordernum;
        public ImageView order_status;
        public TextView order_client;
        public TextView order_city;
        public TextView order_zip;
        public TextView order_ETP;
        public TextView order_ETD;
        public CheckBox order_checkbox;
    }

    /**
     * Shared formatter for both ETA labels; only hours and minutes of the parsed value are shown.
     */
    SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public DeliveryOrdersAdapter(Activity a, int textViewResourceId, ArrayList<Order> _orders){
        super(a, textViewResourceId, _orders);

        this.orders = _orders;
        this.activity = a;
        checkBoxState = new boolean[_orders.size()];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Order order = orders.get(position);

        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its widgets
        // are cached in a ViewHolder set as its tag; otherwise the tag from the earlier inflation
        // is reused.
        if(v==null){
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.delivery_order_list_item, null);

            holder = new ViewHolder();

            holder.order_status =(ImageView) v.findViewById(R.id.delivery_status_image);
            holder.ordernum=(TextView)v.findViewById(R.id.delivery_ordernum);
            holder.order_client=(TextView)v.findViewById(R.id.delivery_client);
            holder.order_city=(TextView)v.findViewById(R.id.delivery_city);
            holder.order_zip=(TextView)v.findViewById(R.id.delivery_zip);
            holder.order_ETP=(TextView)v.findViewById(R.id.delivery_ETP);
            holder.order_ETD=(TextView)v.findViewById(R.id.delivery_ETD);
            holder.order_checkbox=(CheckBox)v.findViewById(R.id.delivery_checkbox);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        if(order!=null){
            // The icon is reset on every bind because a recycled row still shows its previous
            // order's icon, and the two checks below may then override it. Example: accepted "1",
            // picked up "1", dropped off "0" gives the deliver icon; dropped off "1" matches
            // neither check and keeps new_order.
            holder.order_status.setImageResource(R.drawable.new_order);
            //Accepted, awaiting pick-up
            if(order.getAccepted().equalsIgnoreCase("1") && order.getPickedup().equalsIgnoreCase("0")
                    &&(order.getDroppedoff().equalsIgnoreCase("0"))){

                holder.order_status.setImageResource(R.drawable.pickup_box);
            }
            //Picked up, awaiting delivery
            if(order.getAccepted().equalsIgnoreCase("1") && order.getPickedup().equalsIgnoreCase("1")
                    &&(order.getDroppedoff().equalsIgnoreCase("0"))){

                holder.order_status.setImageResource(R.drawable.deliver);
            }

            //ETP
            // An ETA that can't be read is shown as not set.
            Date etp = order.getPicketa().equalsIgnoreCase("") ? null : ConvertToDate(order.getPicketa());
            if (etp == null){
                holder.order_ETP.setText("ETP");
                holder.order_ETP.setTextColor(Color.RED);
            }else{
                // Text colour is set in both branches so a recycled row never keeps the green or
                // red of an earlier order.
                holder.order_ETP.setText(tf.format(etp));
                holder.order_ETP.setTextColor(Color.GREEN);
            }
            //ETD
            Date etd = order.getDropeta().equalsIgnoreCase("") ? null : ConvertToDate(order.getDropeta());
            if (etd == null){
                holder.order_ETD.setText("ETD");
                holder.order_ETD.setTextColor(Color.RED);
            }else{
                holder.order_ETD.setText(tf.format(etd));
                holder.order_ETD.setTextColor(Color.GREEN);
            }

            holder.ordernum.setText(order.getOrdernum());

            holder.order_client.setText(order.getClient());
            //pick-up location until picked up, then drop-off location
            if(order.getPickedup().equalsIgnoreCase("0")){
                holder.order_city.setText(order.getPcity());
                holder.order_zip.setText(order.getPzip());
            }else{
                holder.order_city.setText(order.getDcity());
                holder.order_zip.setText(order.getDzip());
            }

            // The box is restored from the stored state for this position, not from the recycled
            // widget, which may still show another row's tick.
            holder.order_checkbox.setChecked(checkBoxState[position]);
            // A new listener is attached on every bind so it captures this row's position and
            // order; a listener left over from an earlier bind would update the wrong slot.
            holder.order_checkbox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(((CheckBox)v).isChecked()){
                        checkBoxState[position] =true;
                        order.setIsChecked(true);
                    }
                    else {
                        checkBoxState[position]=false;
                        order.setIsChecked(false);
                    }
                }
            });
       }

        return v;
    }

    //Parses an ETD / ETP timestamp, null if it can't be parsed
    private Date ConvertToDate(String dateString)
    {
        // Stays null when parsing fails, which getView treats as an unset ETA.
        Date convertedDate = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        try
        {
            // parse throws ParseException when the text does not start with a date in this full
            // pattern with milliseconds; the catch only prints it, so null is returned in that
            // case.
            convertedDate = dateFormat.parse(dateString);
            Log.i("Details", "convertedDate =  " + convertedDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return convertedDate;
    }
}
