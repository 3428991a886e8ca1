package com.calronix.vizzini.controlroombasic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.activities.MainActivity;

/**
 * About screen: the app's name and what it is for.
 */
public class AboutFragment extends Fragment {

    public AboutFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Index 3 is this screen's entry in the navigation bar.
        if(this.getUserVisibleHint()) {
            ((MainActivity) this.getActivity()).setNavigationBarSelection(3);
        }
    }
}
