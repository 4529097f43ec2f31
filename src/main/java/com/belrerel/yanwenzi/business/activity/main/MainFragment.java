/*
 * Fragment that only inflates the main layout; newInstance also stores the given FragmentManager
 * in a field of the new instance.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.yanwenzi.R;

@SuppressLint("ValidFragment")
public class MainFragment extends Fragment {


    /**
     * Held per instance, so each MainFragment keeps only the manager passed to its newInstance call.
     */
    private FragmentManager fragmentManager;

    public static MainFragment newInstance(FragmentManager fm) {
        MainFragment fragment = new MainFragment();
        fragment.fragmentManager = fm;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the root of R.layout.main are not
        // tied to the container.
        View fragmentView = inflater.inflate(R.layout.main, null);

        return fragmentView;
    }

}
