package com.calronix.vizzini.controlroombasic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calronix.vizzini.controlroombasic.R;

import java.util.ArrayList;

/**
 * Lists server addresses. Each row shows one address and holds a delete button that the settings
 * screen shows on a long press and wires up itself.
 */
public class IPAddressesListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> values;


    public IPAddressesListAdapter(Context context, ArrayList<String> values) {
        // -1 because getView inflates its own layout, so the superclass never uses a resource id.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // If convertView is null, then inflate a new view
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                rowView = inflater.inflate(R.layout.ip_address_list_item, parent, false);
            }
        }

        // Hidden on every bind, so a recycled row does not keep a delete button shown for another
        // address.
        final Button deleteButton = rowView.findViewById(R.id.deleteButton);
        deleteButton.setVisibility(View.INVISIBLE);

        // Set the address
        TextView ipAddressTextView = rowView.findViewById(R.id.ipAddressTextView);
        ipAddressTextView.setText(values.get(position));

        return rowView;
    }
}
