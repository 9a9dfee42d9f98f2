package app.velvelio.helpers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Esta clase es un fragmento para mantener cache de imagenes
 *
 */

public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";
    public ImagesCache mMemoryCache;

    // Find or create a retain fragment to hold the mMemoryCache
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    /**
     * Retaining the instance keeps mMemoryCache across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }
}
