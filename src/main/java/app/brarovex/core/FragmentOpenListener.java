/*
 * Click handler that stores a new TestFragment in the shared MainActivity.detailsFragment slot and
 * adds it over the activity's content view through MainActivity.fragmentManager, with a back-stack
 * entry so Back removes it.
 */
package app.brarovex.core;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrorio.brarovex.MainActivity;

// Opens the test fragment over the content area unless it is already shown
public final class FragmentOpenListener implements View.OnClickListener {
    @Override
    public final void onClick(final View v) {
        Fragment current = MainActivity.detailsFragment;
        // A null slot and a fragment that is no longer attached both count as not shown, so taps
        // while it is attached add nothing.
        if (current == null || !current.isAdded()) {
            MainActivity.detailsFragment = new TestFragment();
            FragmentManager fm = MainActivity.fragmentManager;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, MainActivity.detailsFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
}
