/*
 * Handles clicks for three kinds of buttons, chosen by the action code given at construction. Code
 * 0 writes the shared CSV log buffer to a timestamped file in internal storage and offers it
 * through an app chooser as an email attachment. Code 1 shows an About dialog. Any other value
 * switches the monitoring tests between running and stopped. State is shared through static fields
 * on MainActivity (log buffer, recipient, about text, activity instance) and MonitorFragment (the
 * stop button), and through the fragment's testsRunning flag.
 */
package app.brarovex.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.valrorio.brarovex.MainActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Only 0 and 1 have their own behaviour; every other value acts
     * as the run/stop toggle.
     */
    public final int action;
    public final MonitorFragment monitorFragment;

    public ActionClickListener(MonitorFragment fragment, int action) {
        this.action = action;
        this.monitorFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                File logFile;
                // email the log file.
                SimpleDateFormat sdfInUseDate = new SimpleDateFormat("yyyy_MMdd_HHmmss");
                ArrayList<Uri> attachments = new ArrayList<>();
                ArrayList<String> attachmentNames = new ArrayList<>();
                // The timestamp is only precise to the second, so two exports within one second
                // share a name, and the later FileWriter truncates and overwrites the earlier
                // file.
                String logBuilderFileName = "AirO_LogFile_"+sdfInUseDate.format(new Date())+".csv";
                Context cx = monitorFragment.getContext();
                // The file lives in the app's internal files directory; other apps reach it only
                // through the content URI and read grant added below.
                logFile = new File (cx.getFilesDir(), logBuilderFileName);
                logFile.setReadable(true);
                // Backslashes are stripped from the whole CSV text before it is written.
                String logContents = MainActivity.sbLogCsv.toString().replace("\\","");
                // A write failure is only logged; the size check below then decides whether any
                // attachment is added.
                try {
                    FileWriter logFileToWrite = new FileWriter(logFile);
                    BufferedWriter output = new BufferedWriter(logFileToWrite);

                    output.write(logContents,0,logContents.length());
                    output.close();

                    Log.v("MonitorFragment","emailLogFile saved logFile path file://"+logFile.getAbsolutePath()+"  data "+logFile.length());
                } catch (Exception x) {
                    Log.e("MonitorFragment","Exception saving logFile "+x);
                }
                // now append the contents of the file to an email intent

                if ( monitorFragment.getFileSize(logBuilderFileName) == 0) {
                    Log.e("MonitorFragment", "check on logFile empty Bytes" + monitorFragment.getFileSize(logBuilderFileName));
                } else {
                    // Another app cannot open a private file path, so FileProvider turns it into a
                    // content URI; the authority string has to match the provider the app
                    // declares.
                    Uri uri = FileProvider.getUriForFile(MainActivity.instance, "com.valrorio.brarovex.provider", logFile);

                    attachments.add(uri);
                    attachmentNames.add(logBuilderFileName + " file size " + monitorFragment.getFileSize(logBuilderFileName));
                    Log.d("MonitorFragment", "adding email csv logFile attachment " + logBuilderFileName + "  length Bytes " + monitorFragment.getFileSize(logBuilderFileName) + "   absolute path " + logFile.getAbsolutePath() + "  " + attachments.toString());

                }
                //   finish assembling a single send multiple items into a single intent
                try {
                    Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                    emailIntent.setType("text/plain");

                    emailIntent.putExtra("android.intent.extra.SUBJECT", "AirO records attached");
                    // ArrayList.toString renders the names as a bracketed, comma-separated list,
                    // for example [name.csv file size 2048], and that becomes the message body.
                    emailIntent.putExtra("android.intent.extra.TEXT", (CharSequence) attachmentNames.toString());

                    String emailRecipient = MainActivity.emailCsv;
                    // An empty recipient leaves the To field blank for the user to fill in.
                    if (!"".equals(emailRecipient)) {
                        String[] target = {emailRecipient};
                        emailIntent.putExtra("android.intent.extra.EMAIL", target);
                    }

                    emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);

                    //   permission  granting as required for any URI placed in the Intent to be allowed to ride over to new app
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Log.d("MonitorFragment", "email logFile Intent " + emailIntent.toString());
                    // createChooser always shows an app picker. startActivity needs the fragment
                    // to be attached; if it is not, the thrown exception is caught and logged
                    // below.
                    monitorFragment.startActivity(Intent.createChooser(emailIntent, "Email:"));

                } catch (Exception x) {
                    Log.e("MonitorFragment", "sending logFile email " + x);
                }

                break;

            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                builder.setTitle("About the AP Installer app");
                // The about text is shown as a single list item. A tap on it goes to
                // DialogButtonListener(1), while OK goes to DialogButtonListener(0).
                CharSequence[] items = {MainActivity.aboutText};
                builder.setPositiveButton("OK", new DialogButtonListener(0));
                builder.setItems(items, new DialogButtonListener(1));
                // only show the dialog while the hosting activity is still alive
                FragmentActivity activity = monitorFragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    builder.show();
                }
                break;

            default:
                // toggles the tests between running and stopped
                if (MonitorFragment.stopButton.getText().toString().equalsIgnoreCase("stop")) {
                    monitorFragment.testsRunning = false;
                    MonitorFragment.stopButton.setText("run");
                } else {
                    monitorFragment.testsRunning = true;
                    MonitorFragment.stopButton.setText("stop");
                }
                break;

        }
    }

}
