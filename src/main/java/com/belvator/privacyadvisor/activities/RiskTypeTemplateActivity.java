/*
 * Lists the installed apps at one privacy risk level and opens a details screen for the app the
 * user taps. The level is a static string set through setTypeOfRiskList before this activity
 * starts. onCreate reads it to pick the name list from GetAppsPermissionsAsynctask, the header
 * image and the caption. A tapped row is resolved to an icon and label, which go to
 * AppDetailsTemplateActivity through its static setters; then that activity starts and this one
 * finishes.
 */
package com.belvator.privacyadvisor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.adapters.RiskListAdapter;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.providers.PermissionProvider;

import java.util.ArrayList;

/**
 * Shows apps with a privacy risk level
 */
public class RiskTypeTemplateActivity extends Activity {

	/**
	 * Row entries in "name;package" form, shared with the click listener, which reads the tapped
	 * position back from it.
	 */
	static ArrayList<String> appsNamesList;
	static ArrayList<String> appsPackagesList;
	static TextView nrAppsWithRisk;
	/**
	 * Decides which branch in onCreate runs; a list and header are set only for "HIGH", "MEDIUM"
	 * or "LOW", and being static the value carries over between launches.
	 */
	static String typeOfRiskList = "";
	static TextView riskText;
	static ListView riskAppsListView;
	/**
	 * Points at the most recently created instance; the listeners use it to start the next
	 * activity, set transitions and finish.
	 */
	static Activity globalActivity;
	static RelativeLayout actionBarImage;
	static ImageView homeBtn;
	static ArrayList<String> toBeCommunityVerifiedPackagesList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_risk_list_template);
		
		globalActivity = RiskTypeTemplateActivity.this;
		
		actionBarImage = (RelativeLayout) findViewById(R.id.headerView);
		nrAppsWithRisk = (TextView) findViewById(R.id.textView1Cnt);
		riskText = (TextView) findViewById(R.id.textView2risk);
		homeBtn = (ImageView) findViewById(R.id.imageView4a);
		
		appsPackagesList = new ArrayList<String>();
		
		// matches takes a regular expression, but with a plain word it is true only when the whole
		// string equals it, so "high" or " HIGH" selects no branch.
		if (typeOfRiskList.matches("HIGH")){
			appsNamesList = GetAppsPermissionsAsynctask.getAppsNamesListHigh();
			actionBarImage.setBackgroundResource(R.drawable.header_high);
			appsPackagesList = PermissionProvider.getHighRiskApps();
			nrAppsWithRisk.setText(String.valueOf("Apps: " + appsNamesList.size()));
			riskText.setText("Have a high privacy risk");
		}

		if (typeOfRiskList.matches("MEDIUM")){
			appsNamesList = GetAppsPermissionsAsynctask.getAppsNamesListMedium();
			actionBarImage.setBackgroundResource(R.drawable.header_med);
			appsPackagesList = PermissionProvider.getMediumRiskApps();
			nrAppsWithRisk.setText(String.valueOf("Apps: " + appsNamesList.size()));
			riskText.setText("Have a medium privacy risk");
		}

		if (typeOfRiskList.matches("LOW")){
			appsNamesList = GetAppsPermissionsAsynctask.getAppsNamesListLow();
			actionBarImage.setBackgroundResource(R.drawable.header_low);
			appsPackagesList = PermissionProvider.getLowRiskApps();
			nrAppsWithRisk.setText(String.valueOf("Apps: " + appsNamesList.size()));
			riskText.setText("Have a low privacy risk");
		}
		
		riskAppsListView = ((ListView) findViewById(R.id.listView1));

		RiskListAdapter adapter = new RiskListAdapter(
				RiskTypeTemplateActivity.this, appsNamesList, getPackageManager());

		riskAppsListView.setAdapter(adapter);
		riskAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// The package is the text after the first ";"; with no separator indexOf gives -1, the
			// substring starts at 0, and the whole entry is used.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Entries are "name;package", the package follows the separator
				String packageInfo = appsNamesList.get(position).substring(appsNamesList.get(position).indexOf(";")+1,appsNamesList.get(position).length());
				// The launcher icon stays as the fallback when the package lookup fails.
				Drawable appIcon = globalActivity.getResources().getDrawable(R.drawable.ic_launcher);
				try {
					appIcon = getPackageManager().getApplicationIcon(packageInfo);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				
				// Shown as the title when the package can no longer be resolved.
				String appTitleValue = "Not Found";
				try {
					appTitleValue = String.valueOf(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageInfo, PackageManager.GET_META_DATA)));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// The details screen gets its data through these static setters rather than Intent
				// extras, so all of them are called before startActivity.
				AppDetailsTemplateActivity.settypeOfRisk(typeOfRiskList);
				AppDetailsTemplateActivity.setAppDrawable(appIcon);
				AppDetailsTemplateActivity.setAppTitleValue(appTitleValue);
				AppDetailsTemplateActivity.setCurrentAppDetailsPackageName(packageInfo);

				Intent i = new Intent(globalActivity, AppDetailsTemplateActivity.class);
				globalActivity.startActivity(i);
				
				globalActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
				
				// Finishing keeps this list from staying under the details screen.
				globalActivity.finish(); 
			}
		});
		
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Routed through onBackPressed so the home button gets the same slide-out
				// animation and finish as the back key.
				onBackPressed();
			}
		});

	}


	public static String getTypeOfRiskList() {
		return typeOfRiskList;
	}

	/**
	 * Must be called before the activity starts, since onCreate reads the value only once.
	 */
	public static void setTypeOfRiskList(String typeOfRisk) {
		typeOfRiskList = typeOfRisk;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		globalActivity.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
		globalActivity.finish();
	}


	public static Activity getGlobalActivity() {
		return globalActivity;
	}


	public static void setGlobalActivity(Activity globalActivity) {
		RiskTypeTemplateActivity.globalActivity = globalActivity;
	}


	public static ArrayList<String> getToBeCommunityVerifiedPackagesList() {
		return toBeCommunityVerifiedPackagesList;
	}


	public static void setToBeCommunityVerifiedPackagesList(
			ArrayList<String> toBeCommunityVerifiedPackagesList) {
		RiskTypeTemplateActivity.toBeCommunityVerifiedPackagesList = toBeCommunityVerifiedPackagesList;
	}

}
