/*
 * Shows the risk details of one installed app and lets the user trust or distrust it. Callers must
 * set the static title, icon, risk type and package name through the setters before starting the
 * activity, because onCreate only reads them. Trust and Distrust move the package between the
 * persisted trusted-apps cache and the shared risk sets and name lists in PermissionProvider and
 * GetAppsPermissionsAsynctask. Both actions then reopen RiskTypeTemplateActivity and finish this
 * screen. The expandable list groups this package's permissions by permission group.
 */
package com.belvator.privacyadvisor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.adapters.ExpandablePermissionListAdapter;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.cache.CacheDbHandler;
import com.belvator.privacyadvisor.model.PermissionInfoModel;
import com.belvator.privacyadvisor.model.TrustedAppModel;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;
import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;
import java.util.Collections;

public class AppDetailsTemplateActivity extends Activity {

	/**
	 * Static state shared by every instance: the setters fill it before launch, and the click
	 * listeners read it after onCreate has returned.
	 */
	static String appTitleValue = "";
	static Drawable appDrawable;
	static ImageView appIcon;
	static TextView appTitle;
	static TextView riskText;
	static TextView safeAppText;
	static ExpandableListView appPermissionsListView;
	/**
	 * Set in onCreate; the static listeners use it to show toasts, start the next activity and
	 * finish this one.
	 */
	static Activity globalActivity;
	static String typeOfRisk = "";
	static String currentAppDetailsPackageName = "";
	static ArrayList<Drawable> listDataHeaderIcons;
	static Button trustAppBtn;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_risk_details_template);
		
		
		globalActivity = this;
		appIcon = (ImageView) findViewById(R.id.imageView1icn);
		appTitle = (TextView) findViewById(R.id.textView1Cnt);
		riskText = (TextView) findViewById(R.id.textView2risk);
		safeAppText = (TextView) findViewById(R.id.textView1);
		appIcon.setImageDrawable(appDrawable);
		appTitle.setText(appTitleValue);
		trustAppBtn = (Button) findViewById(R.id.button1);

		// Three separate checks, each matching the whole string, so only exactly "HIGH", "MEDIUM"
		// or "LOW" changes the label; any other value keeps the layout's defaults.
		if (typeOfRisk.matches("HIGH")) {
			riskText.setText("High Risk");
			riskText.setTextColor(Color.parseColor("#d40000"));
			trustAppBtn.setVisibility(View.VISIBLE);
			addTrustFeature(trustAppBtn);
		}
		if (typeOfRisk.matches("MEDIUM")) {
			riskText.setText("Medium Risk");
			riskText.setTextColor(Color.parseColor("#ffa800"));
			trustAppBtn.setVisibility(View.VISIBLE);
			addTrustFeature(trustAppBtn);
		}
		if (typeOfRisk.matches("LOW")) {
			riskText.setText("Low Risk");
			riskText.setTextColor(Color.parseColor("#41c02c"));
			trustAppBtn.setVisibility(View.GONE);

			
			// The community-trusted label is only checked once the "alldone" preference reads
			// "true".
			if (PreferenceManager.getDefaultSharedPreferences(globalActivity)
					.getString("alldone", "false").matches("true")) {
				if (PrivacyCacheUtils.readGoogleTrustedAppsListCache()
						.contains(currentAppDetailsPackageName)) {
					riskText.setText("Community Trusted App");
					trustAppBtn.setVisibility(View.GONE);
				}
			}
			
			
			ArrayList<TrustedAppModel> trustedAppsList = 
					CacheDbHandler.getInstance().readTrustedAppsListCache();
			
			// For a matching user-trusted entry, the button turns into Distrust and gets a new
			// listener in place of the layout's one. It is only made visible when the entry is not
			// googleChecked, because the LOW branch hid it.
			for(final TrustedAppModel trustedApp:trustedAppsList){
				if(trustedApp.getTrustedPackageName().matches(currentAppDetailsPackageName)){
					
					
					if(!trustedApp.isGoogleChecked()){
						riskText.setText("User Trusted App");
						trustAppBtn.setVisibility(View.VISIBLE);
					}
					trustAppBtn.setBackgroundResource(R.drawable.red_rect_shape);
					trustAppBtn.setText("Distrust");
					
					// Distrust removes every cached entry for the package and drops it from the
					// low-risk set. It puts the package back into the high or medium set it held
					// in the "Old" sets, then clears it from the low name list.
					trustAppBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ArrayList<TrustedAppModel> trustedAppsList = CacheDbHandler
									.getInstance().readTrustedAppsListCache();
							if (trustedAppsList == null) {
								trustedAppsList = new ArrayList<TrustedAppModel>();
							}
							else{
								// Counting down, so every entry of this exact package is removed,
								// also one stored twice.
								for(int i=trustedAppsList.size()-1;i>=0;i--)
									if(trustedAppsList.get(i).getTrustedPackageName().equals(currentAppDetailsPackageName))
										trustedAppsList.remove(trustedAppsList.get(i));
								
								CacheDbHandler.getInstance().writeTrustedAppsListCache(trustedAppsList);
							
								// The "Old" sets keep the first classification, so a distrusted
								// app goes back to the level it had before it was trusted.
								PermissionProvider.getLowRiskApps().remove(currentAppDetailsPackageName);
								
								String appName = "";
								if(PermissionProvider.getHighRiskAppsOld().contains(
										currentAppDetailsPackageName)){
									PermissionProvider.getHighRiskApps().add(
											currentAppDetailsPackageName);
									
									try {
										PackageManager appManager = MainActivity.getGlobalInstance().getApplicationContext().getPackageManager();
										ApplicationInfo info = appManager.getApplicationInfo(currentAppDetailsPackageName,
												PackageManager.GET_META_DATA);
										// Name-list entries have the form "label;package", for
										// example "Notes;com.example.notes".
										appName = String.valueOf(appManager
												.getApplicationLabel(info));
										appName = appName + ";"
												+ currentAppDetailsPackageName;
									} catch (NameNotFoundException e) {
										e.printStackTrace();
									} 
		
									// If the package cannot be found, appName stays "" and no
									// entry is added.
									if (appName.length() > 0)
										GetAppsPermissionsAsynctask
												.getAppsNamesListHigh().add(appName);
									// Keeps the list alphabetical by label regardless of case, so
									// "alpha;…" sorts before "Beta;…".
									Collections
											.sort(GetAppsPermissionsAsynctask
													.getAppsNamesListHigh(),
													String.CASE_INSENSITIVE_ORDER);
								}
								if(PermissionProvider.getMediumRiskAppsOld().contains(
										currentAppDetailsPackageName)){
									PermissionProvider.getMediumRiskApps().add(
											currentAppDetailsPackageName);
									try {
										PackageManager appManager = MainActivity.getGlobalInstance().getApplicationContext().getPackageManager();
										ApplicationInfo info = appManager.getApplicationInfo(currentAppDetailsPackageName,
												PackageManager.GET_META_DATA);
										appName = String.valueOf(appManager
												.getApplicationLabel(info));
										appName = appName + ";"
												+ currentAppDetailsPackageName;
									} catch (NameNotFoundException e) {
										e.printStackTrace();
									} 
									if (appName.length() > 0)
										GetAppsPermissionsAsynctask
												.getAppsNamesListMedium().add(appName);
									Collections
											.sort(GetAppsPermissionsAsynctask
													.getAppsNamesListMedium(),
													String.CASE_INSENSITIVE_ORDER);
								}
								
								// Counting down so removals skip nothing. Any entry whose text
								// contains the package name is removed.
								for (int i = GetAppsPermissionsAsynctask
										.getAppsNamesListLow().size() - 1; i >= 0; i--) {
									if (GetAppsPermissionsAsynctask
											.getAppsNamesListLow().get(i)
											.contains(currentAppDetailsPackageName)) {
										GetAppsPermissionsAsynctask.getAppsNamesListLow().remove(i);
									}
								}
								
							}
																
							Toast.makeText(globalActivity, "Removed from trusted apps list!", 200).show();
							
							
							// Returns to the risk type list and finishes this screen, so it is not
							// left on the back stack.
							Intent i = new Intent(globalActivity,
									RiskTypeTemplateActivity.class);
							globalActivity.startActivity(i);
							globalActivity.overridePendingTransition(
									R.anim.slide_out_left, R.anim.slide_out_right);
							globalActivity.finish();
							
							
						}
					});
					
				}
			}
			
		}
		
		

		// Places the group expand indicator near the right edge, from 50 dp to 10 dp before it.
		// With a width of 1080 px and density 3, the bounds are 930 and 1050.
		appPermissionsListView = (ExpandableListView) findViewById(R.id.listView1details);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;

		// setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older devices
		// use the absolute variant.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			appPermissionsListView.setIndicatorBounds(width
					- GetPixelFromDips(50), width - GetPixelFromDips(10));
		} else {
			appPermissionsListView.setIndicatorBoundsRelative(width
					- GetPixelFromDips(50), width - GetPixelFromDips(10));
		}

		prepareListData(appPermissionsListView);
	}

	/*
	 * Preparing the list data
	 */
	private void prepareListData(ExpandableListView appPermissionsListView) {

		// Collecting the permissions of the current package

		ArrayList<PermissionInfoModel> permissionsListForThisPackage = new ArrayList<PermissionInfoModel>();

		// Keeps only the permission entries whose package matches the shown app.
		for (PermissionInfoModel permission : PermissionProvider
				.getPermissionsListWithDescriptions()) {
			if (permission.getPackageName().matches(
					currentAppDetailsPackageName)) {
				permissionsListForThisPackage.add(permission);
			}
		}

		// Group names are deduplicated in first-seen order. listDataHeaderIcons is filled in step
		// with them, so icon i belongs to header i. It is exposed through getListDataHeaderIcons.
		ArrayList<String> listDataHeader = new ArrayList<String>();
		listDataHeaderIcons = new ArrayList<Drawable>();

		for (PermissionInfoModel permission : permissionsListForThisPackage) {
			if (!listDataHeader.contains(permission.getPermissionGroupName())) {
				listDataHeader.add(permission.getPermissionGroupName());
				listDataHeaderIcons.add(permission.getPermissionIcon());
			}
		}

		// Adding child data
		ArrayListMultimap<String, String> listDataChild = ArrayListMultimap.create();

		// Every group was added above, so each permission becomes a child "label;description"
		// under its group. The multimap keeps duplicates and insertion order.
		for (PermissionInfoModel permission : permissionsListForThisPackage) {
			if (listDataHeader.contains(permission.getPermissionGroupName())) {
				String titleAndDescription = permission.getPermissionNameLabel()
						+ ";"
						+ permission.getPermissionDescriptionText();
				listDataChild.put(permission
						.getPermissionGroupName(), titleAndDescription);
			}
		}

		ExpandablePermissionListAdapter listAdapter = new ExpandablePermissionListAdapter(
				globalActivity, listDataHeader, listDataChild);
		
	

		// setting list adapter
		appPermissionsListView.setAdapter(listAdapter);

		// A package with no listed permissions shows the safe-app text instead.
		if (permissionsListForThisPackage.size() < 1)
			safeAppText.setVisibility(View.VISIBLE);

	}

	public static String gettypeOfRisk() {
		return typeOfRisk;
	}

	public static void settypeOfRisk(String typeOfRisk) {
		AppDetailsTemplateActivity.typeOfRisk = typeOfRisk;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 1.5 gives 75.5,
	 * which becomes 75.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * After the default finish, the same navigation as the trust buttons reopens
	 * RiskTypeTemplateActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(globalActivity,
				RiskTypeTemplateActivity.class);
		globalActivity.startActivity(i);
		globalActivity.overridePendingTransition(R.anim.slide_out_left,
				R.anim.slide_out_right);
		globalActivity.finish();
	}

	/**
	 * Trust appends a new entry with googleChecked false to the cached list, without checking for
	 * an existing one. It removes the package from the high and medium sets and name lists, then
	 * files it under low risk and navigates back.
	 */
	public static void addTrustFeature(Button trustBtn) {
		trustBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				TrustedAppModel trustedApp = new TrustedAppModel();
				trustedApp.setTrustedPackageName(currentAppDetailsPackageName);
				trustedApp.setGoogleChecked(false);

				ArrayList<TrustedAppModel> trustedAppsList = CacheDbHandler
						.getInstance().readTrustedAppsListCache();
				if (trustedAppsList == null) {
					trustedAppsList = new ArrayList<TrustedAppModel>();
				}
				trustedAppsList.add(trustedApp);
				CacheDbHandler.getInstance().writeTrustedAppsListCache(trustedAppsList);
				
				Toast.makeText(globalActivity, "Moved to trusted apps list!", 200).show();
				
								
				// Removing this app from the lists it might be included in
				// High
				if (PermissionProvider.getHighRiskApps().contains(
						currentAppDetailsPackageName)) {
					PermissionProvider.getHighRiskApps().remove(
							currentAppDetailsPackageName);
				}
				
				// Medium

				if (PermissionProvider.getMediumRiskApps().contains(
						currentAppDetailsPackageName)) {
					PermissionProvider.getMediumRiskApps().remove(currentAppDetailsPackageName);
				}
				// Counting down, so removing an entry skips none of the ones after it.
				for (int i = GetAppsPermissionsAsynctask
						.getAppsNamesListHigh().size() - 1; i >= 0; i--) {
					if (GetAppsPermissionsAsynctask
							.getAppsNamesListHigh().get(i)
							.contains(currentAppDetailsPackageName)) {
						GetAppsPermissionsAsynctask.getAppsNamesListHigh()
								.remove(i);
					}
				}
				for (int i = GetAppsPermissionsAsynctask
						.getAppsNamesListMedium().size() - 1; i >= 0; i--) {
					if (GetAppsPermissionsAsynctask
							.getAppsNamesListMedium().get(i)
							.contains(currentAppDetailsPackageName)) {
						GetAppsPermissionsAsynctask.getAppsNamesListMedium()
								.remove(i);
					}
				}
				// Set when some low-list entry already contains the package, so the name is not
				// added a second time.
				boolean existAsTrusted = false;
				for (int i = 0; i < GetAppsPermissionsAsynctask
						.getAppsNamesListLow().size(); i++) {
					if (GetAppsPermissionsAsynctask
							.getAppsNamesListLow().get(i)
							.contains(currentAppDetailsPackageName)) {
						existAsTrusted = true;
					}
				}
				if (!existAsTrusted) {
					
					// The label lookup uses this activity's PackageManager, whereas Distrust goes
					// through MainActivity's application context.
					PackageManager  appManager = globalActivity.getPackageManager();
					// If the package cannot be found, it stays "Not Found" and no entry is added.
					String appName = "Not Found";
					try {
						ApplicationInfo info = appManager.getApplicationInfo(currentAppDetailsPackageName, 
								PackageManager.GET_META_DATA);
						appName = String.valueOf(appManager.getApplicationLabel(info));
						appName = appName + ";" + currentAppDetailsPackageName;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					} 
					if (!appName.matches("Not Found"))
						GetAppsPermissionsAsynctask.getAppsNamesListLow().add(
								appName);
					// Re-sorts case-insensitively so the low list stays alphabetical after an
					// insert.
					Collections.sort(
							GetAppsPermissionsAsynctask.getAppsNamesListLow(),
							String.CASE_INSENSITIVE_ORDER);
				}
				// The low-risk set gets the package even when the name lookup failed.
				PermissionProvider.getLowRiskApps().add(
						currentAppDetailsPackageName);
			
				
				Intent i = new Intent(globalActivity,
						RiskTypeTemplateActivity.class);
				globalActivity.startActivity(i);
				globalActivity.overridePendingTransition(
						R.anim.slide_out_left, R.anim.slide_out_right);
				globalActivity.finish();

			}
		});
	}

	public static String getAppTitleValue() {
		return appTitleValue;
	}

	public static void setAppTitleValue(String appTitleValue) {
		AppDetailsTemplateActivity.appTitleValue = appTitleValue;
	}

	public static Drawable getAppDrawable() {
		return appDrawable;
	}

	public static void setAppDrawable(Drawable appDrawable) {
		AppDetailsTemplateActivity.appDrawable = appDrawable;
	}

	/**
	 * This package name is the key for every permission filter, cache match and list update in the
	 * activity.
	 */
	public static String getCurrentAppDetailsPackageName() {
		return currentAppDetailsPackageName;
	}

	public static void setCurrentAppDetailsPackageName(
			String currentAppDetailsPackageName) {
		AppDetailsTemplateActivity.currentAppDetailsPackageName = currentAppDetailsPackageName;
	}

	public static ArrayList<Drawable> getListDataHeaderIcons() {
		return listDataHeaderIcons;
	}

	public static void setListDataHeaderIcons(
			ArrayList<Drawable> listDataHeaderIcons) {
		AppDetailsTemplateActivity.listDataHeaderIcons = listDataHeaderIcons;
	}

	public static Activity getGlobalActivity() {
		return globalActivity;
	}

	public static void setGlobalActivity(Activity globalActivity) {
		AppDetailsTemplateActivity.globalActivity = globalActivity;
	}

}
