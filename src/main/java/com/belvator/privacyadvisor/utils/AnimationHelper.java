/*
 * Turns the counts of high, medium and low risk apps into the main screen's privacy status. It
 * picks one verdict and sets the status text, colour and shield image on views exposed by
 * MainActivity. It then sizes the shield for a TV or phone layout, fills the four counters, and
 * starts a zoom on the shield and a scale on the three risk counters. Every view comes from a
 * static getter on MainActivity, so that activity must have created them before this runs.
 */
package com.belvator.privacyadvisor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;

import java.util.ArrayList;

public class AnimationHelper {
    /**
     * Helper method used for setting into UI the correspondent privacy state, based on the detected apps into
     * high/medium/low risk categories
     */
    public static void setPrivacyStatusUI(Activity context, ArrayList<String> highRiskDetectedApps, ArrayList<String> mediumRiskDetectedApps, ArrayList<String> lowRiskDetectedApps) {
        //The code below refers to UI changes so it must be run on the Main Thread
        boolean riskIsHigh = false;
        boolean riskIsMedium = false;
        boolean riskIsLow = false;
        // Counts are list sizes, so a duplicate entry in a list is counted twice.
        int highRiskApps = highRiskDetectedApps.size();
        int mediumRiskApps = mediumRiskDetectedApps.size();
        int lowRiskApps = lowRiskDetectedApps.size();
        int totalNumberOfApps = highRiskApps + mediumRiskApps + lowRiskApps;
        // Verdict chain, where the first match wins. A strict majority of high gives high. Medium
        // above both others gives medium. A tie between high and either other nonzero count gives
        // high. A nonzero medium/low tie gives medium. Everything else, including no apps at all,
        // gives low. Example: high 2, medium 2, low 5 reaches the high-medium tie and reports
        // high; high 3, medium 0, low 5 matches nothing and reports low.
        if (highRiskApps > mediumRiskApps && highRiskApps > lowRiskApps) {
            riskIsHigh = true;
        } else if (highRiskApps < mediumRiskApps && mediumRiskApps > lowRiskApps) {
            riskIsMedium = true;
        } else if (highRiskApps == mediumRiskApps && mediumRiskApps > 0) {
            riskIsHigh = true;
        } else if (highRiskApps == lowRiskApps && lowRiskApps > 0) {
            riskIsHigh = true;
        } else if (lowRiskApps == mediumRiskApps && lowRiskApps > 0) {
            riskIsMedium = true;
        } else {
            riskIsLow = true;
        }
        // Forces the low verdict when only low-risk apps, or none, were found.
        if (highRiskApps == 0 && mediumRiskApps == 0) {
            riskIsLow = true;
        }

        // Replaces the progress bar with the shield and the status text.
        MainActivity.getCircleProgressBar().setVisibility(View.GONE);
        MainActivity.getRiskLogo().setVisibility(View.VISIBLE);
        MainActivity.getRiskStatusText().setVisibility(View.VISIBLE);
        if (riskIsHigh) {
            MainActivity.getRiskStatusText().setText("HIGH PRIVACY ISSUES");
            MainActivity.getRiskStatusText().setTextColor(Color.parseColor("#d40000"));
            // On TV the shield gets a selector drawable as its background rather than an image
            // resource.
            if (!SecureDeviceUtils.isDirectToTV(context)) {
                MainActivity.getRiskLogo().setImageResource(R.drawable.status_high);
            } else {
                MainActivity.getRiskLogo().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shield_high_mainmenu_selector));
            }
        } else if (riskIsMedium) {
            MainActivity.getRiskStatusText().setText("MEDIUM PRIVACY ISSUES");
            MainActivity.getRiskStatusText().setTextColor(Color.parseColor("#ffa800"));
            if (!SecureDeviceUtils.isDirectToTV(context)) {
                MainActivity.getRiskLogo().setImageResource(R.drawable.status_medium);
            } else {
                MainActivity.getRiskLogo().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shield_medium_mainmenu_selector));
            }
        } else if (riskIsLow) {
            MainActivity.getRiskStatusText().setText("YOUR PRIVACY IS SAFE");
            MainActivity.getRiskStatusText().setTextColor(Color.parseColor("#41c02c"));
            if (!SecureDeviceUtils.isDirectToTV(context)) {
                MainActivity.getRiskLogo().setImageResource(R.drawable.status_low);
            } else {
                MainActivity.getRiskLogo().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shield_low_mainmenu_selector));
            }
        }
        if (SecureDeviceUtils.isDirectToTV(context)) {
            // Converts 250 dp to pixels using the screen density; at density 2.0 this is 500 px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
            MainActivity.getRiskLogo().getLayoutParams().width = (int) px;
        } else {
            ViewGroup.LayoutParams params = MainActivity.getRiskLogo().getLayoutParams();
            // On phones the shield sizes itself to its image.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            MainActivity.getRiskLogo().setLayoutParams(params);
        }
        MainActivity.getHighRiskAppsCounter().setText(String.valueOf(highRiskApps));
        MainActivity.getMediumRiskAppsCounter().setText(String.valueOf(mediumRiskApps));
        MainActivity.getLowRiskAppsCounter().setText(String.valueOf(lowRiskApps));
        MainActivity.getTotalAppsCounter().setText(String.valueOf(totalNumberOfApps));
        // Stores the total on MainActivity as well as showing it.
        MainActivity.setTotalUserApps(totalNumberOfApps);
        // Load the animations
        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.scale_anim);
        // Start the animation listener
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // The shield uses its own zoom animation, separate from the counters' scale animation.
        final Animation animationLogo = AnimationUtils.loadAnimation(context,
                R.anim.zoom_anim);
        // Start the animation listener
        animationLogo.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // Start the animations
        MainActivity.getRiskLogo().startAnimation(animationLogo);
        // One Animation instance drives all three counters, so they scale in step.
        MainActivity.getHighRiskAppsCounter().startAnimation(animation);
        MainActivity.getMediumRiskAppsCounter().startAnimation(animation);
        MainActivity.getLowRiskAppsCounter().startAnimation(animation);
    }
}
