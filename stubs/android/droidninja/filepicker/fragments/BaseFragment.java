// Stand-in for Android-FilePicker's API as this app calls it; not the library.
package droidninja.filepicker.fragments;

import androidx.fragment.app.Fragment;

/** The picker's base fragment: a plain androidx Fragment. */
public class BaseFragment extends Fragment {
}
