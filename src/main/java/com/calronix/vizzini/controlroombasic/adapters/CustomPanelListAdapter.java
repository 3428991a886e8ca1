/*
 * Binds CustomPanel items to custom_panel_list_item rows that show the panel name with a delete
 * button and an edit button. Both buttons are hidden on every bind. Taps on them go as row
 * positions to the single OnActionListener set through setOnActionListener: delete to onDelete,
 * edit to onModify. The adapter changes no data itself.
 */
package com.calronix.vizzini.controlroombasic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.models.CustomPanel;

import java.util.ArrayList;

public class CustomPanelListAdapter extends ArrayAdapter<CustomPanel> {
    private final Context context;
    private final ArrayList<CustomPanel> values;

    private OnActionListener listener;


    public CustomPanelListAdapter(Context context, ArrayList<CustomPanel> values) {
        // The base class never inflates the -1 id because getView supplies every row.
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
                rowView = inflater.inflate(R.layout.custom_panel_list_item, parent, false);
            }
        }

        // Set up the delete button
        final Button deleteButton = rowView.findViewById(R.id.deleteCustomPanelButton);
        // Set on every bind, so a recycled row starts with the button hidden whatever state it was
        // left in.
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });

        // Set up the edit button
        final Button editButton = rowView.findViewById(R.id.editCustomPanelButton);
        editButton.setVisibility(View.INVISIBLE);
        // Listeners are rebound on each getView so a recycled row reports its current position;
        // with no listener set, taps do nothing.
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onModify(position);
                }
            }
        });

        // Set the custom panel's name
        TextView nameTextView = rowView.findViewById(R.id.customPanelNameTextView);
        nameTextView.setText(values.get(position).getName());

        return rowView;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * One listener handles both actions, each called with the tapped row's position in the list
     * given to the constructor.
     */
    public interface OnActionListener {
        void onDelete(int position);
        void onModify(int position);
    }
}
