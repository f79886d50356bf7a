package com.tortarix.fragments;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class MockTestFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public MockTestFragment() {
        // Required empty public constructor
    }
}
