/*
 * Shows one row per "label;package" string, with the label and the icon the package manager
 * returns for that package. The launcher icon is used when no installed package has that name.
 */
package com.belvator.privacyadvisor.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;

import java.util.ArrayList;

/**
 * One row per "label;package" entry: the app's icon and label.
 */
public class RiskListAdapter extends ArrayAdapter<String> {

	private PackageManager packageManager;

	public RiskListAdapter(Context context, ArrayList<String> appsNamesList, PackageManager packageManager) {
		// ArrayAdapter holds the entries, and getItem reads them back from it.
		super(context, R.layout.risk_list_item, appsNamesList);
		this.packageManager = packageManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, and both the text and the icon are set again for every position.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.risk_list_item, parent, false);

		// Entries are "label;package"
		String entry = getItem(position);
		((TextView) convertView.findViewById(R.id.appName)).setText(entry.split(";")[0]);
		ImageView icon = (ImageView) convertView.findViewById(R.id.appIcon);
		try {
			// The package is everything after the first ';', and the label is split(";")[0]. For
			// example, "Notes;org.sample.notes" shows "Notes" and looks up "org.sample.notes".
			icon.setImageDrawable(packageManager.getApplicationIcon(entry.substring(entry.indexOf(";") + 1)));
		} catch (PackageManager.NameNotFoundException e) {
			// Used for a package that is not installed, so the reused row does not keep a stale
			// icon.
			icon.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}
}
