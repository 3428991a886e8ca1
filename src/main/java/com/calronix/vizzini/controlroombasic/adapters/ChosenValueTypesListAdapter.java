/*
 * Binds a list of ValueTypes to rows of builder_list_item, each showing the type's localized name
 * and a delete button. The adapter removes nothing itself. A delete tap only reports the row
 * position to the OnDeleteListener set through setOnDeleteListener, leaving the owner to change
 * the list and refresh.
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
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;

import java.util.ArrayList;

public class ChosenValueTypesListAdapter extends ArrayAdapter<ValueTypes> {
    private final Context context;
    private final ArrayList<ValueTypes> values;

    private OnDeleteListener listener;


    public ChosenValueTypesListAdapter(Context context, ArrayList<ValueTypes> values) {
        // The base class never uses the -1 layout id because getView inflates its own rows.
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
            final Button deleteButton = rowView.findViewById(R.id.deleteChosenValueTypesNameButton);
            if (deleteButton != null) {
                // The click listener is replaced on every bind, so a recycled row reports the
                // position it currently shows rather than the one it was first made for.
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Taps before a listener is set are ignored.
                        if (listener != null) {
                            listener.onDelete(position);
                        }
                    }
                });
            }
        }


        // Set the value type's name
        TextView nameTextView = rowView.findViewById(R.id.chosenValueTypesNameTextView);
        // Names are looked up through ValueTypes with the parent's context, so they follow that
        // context's resources and locale.
        String valueTypeString = ValueTypes.getLocalizedStringFromValueType(parent.getContext(), values.get(position));
        nameTextView.setText(valueTypeString);

        return rowView;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
