/*
 * Shows the shared CSV survey text in a TextView: onCreateView inflates the layout and keeps its
 * logText view, then each onStart copies MainActivity.sbLogCsv into it.
 */
package app.brarovex.core;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.R;

/**
 * Details screen: shows the CSV survey log that the monitor appends to on each poll.
 */
public class TestFragment extends Fragment {

    /**
     * Public so tests can read the text shown.
     */
    public TextView logText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TestFragment", "onCreateView testFragment");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View testFragmentView = inflater.inflate(R.layout.fragment_test, container, false);
        this.logText = (TextView) testFragmentView.findViewById(R.id.logText);
        return testFragmentView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Rebuilt on every onStart, so coming back to this screen shows the latest records.
        logText.setText(MainActivity.sbLogCsv);
    }
}
