package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvator.privacyadvisor.R;

import java.util.Locale;

/**
 * Language step of the wizard: the picked language becomes the app's locale, which
 * StaticUtils.getSelectedLang reads back for the backend calls, and the product key step opens.
 */
public class WizardLanguageSelectionActivity extends Activity {

	// The app's texts and its store page requests are in English only.
	static final String[] LANGUAGE_CODES = {"en"};
	/**
	 * Parallel to LANGUAGE_CODES: the name at an index is shown for the code at that same index.
	 */
	static final String[] LANGUAGE_NAMES = {"English"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_language);

		ListView languages = (ListView) findViewById(R.id.listView1);
		languages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, LANGUAGE_NAMES));
		languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Locale locale = new Locale(LANGUAGE_CODES[position]);
				// The default locale and both resource sets are changed, so screens built from
				// either the activity or the application context pick up the language.
				Locale.setDefault(locale);
				setLocale(getResources(), locale);
				setLocale(getApplicationContext().getResources(), locale);

				Intent i = new Intent(WizardLanguageSelectionActivity.this, WizardProductKeyActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				// Finishing removes this step, so Back from the product key step does not return
				// here.
				finish();
			}
		});
	}

	private static void setLocale(Resources resources, Locale locale) {
		// The configuration is copied first, so the live one is not changed before
		// updateConfiguration applies it.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
