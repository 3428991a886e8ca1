/*
 * Binds CustomKeyboardCommand items to the same builder_list_item rows used for chosen value
 * types, showing each command's descriptive name beside a delete button. A delete tap passes the
 * row position to the OnDeleteListener set through setOnDeleteListener. The adapter leaves
 * changing the list to that listener.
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
import com.calronix.vizzini.controlroombasic.models.CustomKeyboardCommand;

import java.util.ArrayList;

public class CustomKeyboardCommandListAdapter extends ArrayAdapter<CustomKeyboardCommand> {
    private final Context context;
    private final ArrayList<CustomKeyboardCommand> values;

    private OnDeleteListener listener;


    public CustomKeyboardCommandListAdapter(Context context, ArrayList<CustomKeyboardCommand> values) {
        // The base class never inflates the -1 layout id because getView builds every row.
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
                rowView = inflater.inflate(R.layout.builder_list_item, parent, false);
            }
        }


        // Set up the delete button
        if (rowView != null) {
            // The view ids belong to the shared value type row layout, which is why they carry
            // value type names here.
            final Button deleteButton = rowView.findViewById(R.id.deleteChosenValueTypesNameButton);
            if (deleteButton != null) {
                // Rebinding the listener on each getView keeps a recycled row's button tied to its
                // current position; with no listener set, taps do nothing.
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDelete(position);
                        }
                    }
                });
            }
        }


        // Set the command name
        TextView nameTextView = rowView.findViewById(R.id.chosenValueTypesNameTextView);
        nameTextView.setText(values.get(position).getDescriptiveName());

        return rowView;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner, which receives the position of the row whose delete button was
     * tapped.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
