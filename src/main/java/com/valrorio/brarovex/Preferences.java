/*
 * Settings screen built from an XML preference resource, holding three iperf host entries and an
 * email CSV entry. On resume, each entry's summary is set from MainActivity's static fields. While
 * the screen is in the foreground, a shared-preference listener rewrites the matching summary
 * whenever one of these keys changes. The listener is registered in onResume and removed in
 * onPause, so it only runs while the screen is visible.
 */
package com.valrorio.brarovex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public EditTextPreference iperfHostPref;
	public EditTextPreference iperfHostPref1;
	public EditTextPreference iperfHostPref2;
	public EditTextPreference emailCsvPref;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The casts expect each key to exist in the resource as an EditTextPreference, because
		// onResume calls them without null checks.
		iperfHostPref = (EditTextPreference) getPreferenceScreen().findPreference("iperfhost_a");
		iperfHostPref1 = (EditTextPreference) getPreferenceScreen().findPreference("iperfhost_a1");
		iperfHostPref2 = (EditTextPreference) getPreferenceScreen().findPreference("iperfhost_a2");
		emailCsvPref  = (EditTextPreference) getPreferenceScreen().findPreference("emailcsv_a");
		
	}

	@Override
	  public final void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	  }
	
	@Override
	public final void onResume() {
		super.onResume();
		// Summaries come from MainActivity's static copies here, not from the stored preferences.
		iperfHostPref.setSummary(MainActivity.iperfHost);
		iperfHostPref1.setSummary(MainActivity.iperfHost1);
		iperfHostPref2.setSummary(MainActivity.iperfHost2);
		emailCsvPref.setSummary(MainActivity.emailCsv);
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Other keys are ignored. The email entry falls back to a sample address, while the host
		// entries fall back to an empty string.
		if(key.equals("iperfhost_a")) {
			iperfHostPref.setSummary(sharedPreferences.getString(key, ""));	
		}
		if(key.equals("iperfhost_a1")) {
			iperfHostPref1.setSummary(sharedPreferences.getString(key, ""));	
		}
		if(key.equals("iperfhost_a2")) {
			iperfHostPref2.setSummary(sharedPreferences.getString(key, ""));	
		}
		if(key.equals("emailcsv_a")) {
			emailCsvPref.setSummary(sharedPreferences.getString(key, "me@my_email.com"));	
		}
	}
}
