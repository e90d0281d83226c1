package com.dorvaza.fragment;

import androidx.fragment.app.Fragment;

/** A screen of the rest of the app, which this part does not hold: it has no view of its own. */
public class FragmentFav extends Fragment {
}
