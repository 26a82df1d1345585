/*
 * Robolectric tests of the monitor screen's buttons and pages, run against an activity that
 * TestApp starts with a Wi-Fi connection. They click views by id and read the results from
 * Robolectric shadows: the next started activity for the e-mail chooser, the latest alert dialog,
 * and the fragment manager after the main looper is idled so queued transactions complete.
 */
package app.brarovex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.R;
import com.valrorio.brarovex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActionClickListenerTest {

    /**
     * The e-mail intent is wrapped in a chooser under EXTRA_INTENT; this unwraps it after checking
     * both actions and the ending of the subject.
     */
    static Intent emailFromChooser(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.SEND_MULTIPLE", email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" records attached"));
        return email;
    }

    @Test
    public void emailAttachesTheRecordsTheMonitorWrote() throws Exception {
        // commit writes synchronously, so the address is stored before the activity is started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("emailcsv_a", "survey@example.org").commit();
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        // One poll, so the log holds records to attach.
        TestApp.poll(1);
        // Clicking this button is what sends the e-mail here.
        activity.findViewById(R.id.id_monitor_start_button).performClick();

        Intent email = emailFromChooser(activity);
        assertArrayEquals(new String[]{"survey@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attachments.size());
        assertEquals("content", attachments.get(0).getScheme());
        // The attachment is a content URI from the app's file provider, not a file path.
        assertEquals("com.valrorio.brarovex.provider", attachments.get(0).getAuthority());
        // the provider resolves the URI to the file in the app's files folder that holds the records
        File logFile = new File(activity.getFilesDir(), attachments.get(0).getLastPathSegment());
        // The file's bytes, decoded as UTF-8, must equal the whole buffer.
        assertEquals(MainActivity.sbLogCsv.toString(), new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
        try (Cursor cursor = activity.getContentResolver().query(attachments.get(0), null, null, null, null)) {
            cursor.moveToFirst();
            // The provider's SIZE column must match the file's length.
            assertEquals(logFile.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void emailOfAnEmptyLogHasNoAttachmentAndNoRecipientUnlessSet() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        // Emptied after start, since starting may already write to the log; an empty log gives no
        // attachment.
        MainActivity.sbLogCsv.setLength(0);
        activity.findViewById(R.id.id_monitor_start_button).performClick();

        Intent email = emailFromChooser(activity);
        // With the setting cleared there is no EXTRA_EMAIL at all, not an empty array.
        assertNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    @Test
    public void aboutShowsTheAboutTextWithAnOkButton() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        activity.findViewById(R.id.id_monitor_export_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The about text is shown as the dialog's first list item.
        assertEquals(MainActivity.aboutText, shadowOf(dialog).getItems()[0]);
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void detailsShowsTheRecordsOverTheMonitorOnceAndBackReturns() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        activity.findViewById(R.id.id_monitor_details_button).performClick();
        // Idling the main looper lets the queued fragment transaction run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        TestFragment details = (TestFragment) MainActivity.detailsFragment;
        assertTrue(details.isAdded());
        assertEquals(MainActivity.sbLogCsv.toString(), details.logText.getText().toString());
        int fragments = activity.getSupportFragmentManager().getFragments().size();

        activity.findViewById(R.id.id_monitor_details_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second click keeps the same fragment and adds none.
        assertSame(details, MainActivity.detailsFragment);
        assertEquals(fragments, activity.getSupportFragmentManager().getFragments().size());

        // Back pops the details fragment off the monitor.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(details.isAdded());
    }

    @Test
    public void diagnosisAndDetailsPagesShowTheirText() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Moving to page 2 and idling creates all three pages, which the count below checks.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiagnosisFragment) assertTrue(((DiagnosisFragment) page).resultText.getText().length() > 0);
            if (page instanceof TestFragment) assertTrue(((TestFragment) page).logText.getText().toString().startsWith("username,"));
        }
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }
}
