/*
 * Installs extra apps on the device ScanFixture builds, then checks three things: how the scan
 * sorts packages into the high, medium and low risk lists; which verdict and shield the main
 * screen shows for given list sizes; and that each ProgressViewFactory shape grows in proportion
 * to its progress. The risk lists are read through PermissionProvider only after startMain has
 * waited for the scan.
 */
package com.belvator.privacyadvisor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.asynctasks.GetAppsPermissionsAsynctask;
import com.belvator.privacyadvisor.customprogress.ProgressView;
import com.belvator.privacyadvisor.customprogress.utils.ProgressViewFactory;
import com.belvator.privacyadvisor.customprogress.utils.ShapeType;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.utils.AnimationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules the scan and the main screen rest on, and the progress views. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesTest extends ScanFixture {

    @Test
    public void highWinsWhiteListIsLowOwnAndSystemPackagesAreLeftOut() throws Exception {
        // READ_CALENDAR alone puts Planner in medium, but with READ_SMS added this package lands
        // in high, so the higher risk wins.
        install("com.example.mixed", "Mixed", 0, "android.permission.READ_CALENDAR", "android.permission.READ_SMS");
        // All four of these ask for CAMERA, yet Maps ends up low and the other three appear in no
        // list.
        install("com.google.example.maps", "Maps", 0, "android.permission.CAMERA");
        install("com.belvator.antivirus", "Antivirus", 0, "android.permission.CAMERA");
        install("com.quickweb.privacyadvisorsample", "Sample", 0, "android.permission.CAMERA");
        install("com.example.system.camera", "System Camera", ApplicationInfo.FLAG_SYSTEM, "android.permission.CAMERA");
        // A permission the device does not know is skipped.
        install("com.example.ghost", "Ghost", 0, "com.example.permission.UNKNOWN");
        // A trusted name counts only as whole name parts; a risky permission counts without a group.
        install("com.googlex.tracker", "Tracker", 0, "android.permission.READ_SMS");
        permission("android.permission.RECORD_AUDIO", null, "record audio");
        install("com.example.recorder", "Recorder", 0, "android.permission.RECORD_AUDIO");
        // A styled label checks that the names list keeps the label as plain text.
        install("com.example.styled", new SpannableString("Styled"), 0, "android.permission.INTERNET");
        MainActivity activity = startMain();

        // The assertions pin the order: fixture apps first, then the ones installed here in
        // install order.
        assertEquals(Arrays.asList(MESSENGER, "com.example.mixed", "com.googlex.tracker", "com.example.recorder"),
                PermissionProvider.getHighRiskApps());
        assertEquals(Arrays.asList(PLANNER), PermissionProvider.getMediumRiskApps());
        assertEquals(Arrays.asList(NEWS, TORCH, "com.google.example.maps", "com.example.ghost", "com.example.styled"),
                PermissionProvider.getLowRiskApps());
        // Each entry of the low names list is the label and the package joined by a semicolon.
        assertTrue(GetAppsPermissionsAsynctask.getAppsNamesListLow().contains("Styled;com.example.styled"));
        // The count shown is the sum of the three lists: 4 high, 1 medium and 5 low make 10, so
        // the system and left-out packages are not counted.
        assertEquals("10", text(activity, R.id.textView7));
    }

    @Test
    public void statusVerdictFollowsTheLargestListAndBreaksTiesTowardsHigherRisk() throws Exception {
        MainActivity activity = startMain();
        // high, medium, low counts and the verdict
        Object[][] cases = {
                {2, 1, 1, "HIGH PRIVACY ISSUES"},
                {1, 2, 1, "MEDIUM PRIVACY ISSUES"},
                {2, 2, 5, "HIGH PRIVACY ISSUES"},
                {1, 0, 1, "HIGH PRIVACY ISSUES"},
                {0, 3, 3, "MEDIUM PRIVACY ISSUES"},
                {1, 3, 3, "MEDIUM PRIVACY ISSUES"},
                {1, 2, 3, "YOUR PRIVACY IS SAFE"},
                {0, 0, 0, "YOUR PRIVACY IS SAFE"},
        };
        // For example, {1, 0, 1} ties high with low and reads HIGH, {0, 3, 3} ties medium with low
        // and reads MEDIUM, and {1, 2, 3} reads safe.
        for (Object[] c : cases) {
            // Each call overwrites what the scan showed; only the list sizes vary between rows.
            AnimationHelper.setPrivacyStatusUI(activity, apps((Integer) c[0]), apps((Integer) c[1]), apps((Integer) c[2]));
            // The row itself is the failure message, so a failing case names its counts.
            assertEquals(Arrays.toString(c), c[3], text(activity, R.id.textView6));
        }
        // The last row set the safe verdict, and with it the shield shows the low-status drawable.
        ImageView shield = (ImageView) activity.findViewById(R.id.imageView2);
        assertEquals(R.drawable.status_low, shadowOf(shield.getDrawable()).getCreatedFromResId());
    }

    /**
     * Legacy graphics mode makes the canvas record every arc and line drawn, which draw then reads
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void factoryGivesEachShapeDrawnAtItsProgress() {
        ProgressViewFactory factory = new ProgressViewFactory(app);
        for (ShapeType type : ShapeType.values()) {
            View view = (View) factory.getShape(type);
            assertNotNull(type.name(), view);
            // A fixed 200 by 200 layout gives the view a size that matches the bitmap draw paints
            // into.
            view.layout(0, 0, 200, 200);
            float[] empty = draw(view, 0);
            float[] half = draw(view, 50);
            float[] full = draw(view, 100);
            // At progress 0 a shape, the track, is still drawn, but nothing in the progress
            // colour.
            assertTrue(type + " draws its track", empty[1] > 0);
            assertEquals(type.name(), 0, empty[0], 0.01);
            assertTrue(type.name(), half[0] > 0);
            // The red extent at 100 must be twice the extent at 50, within 0.01, so growth is
            // linear.
            assertEquals(type.name(), 2 * half[0], full[0], 0.01);
        }
    }

    /**
     * Only the size matters here; every entry is the same string.
     */
    private static ArrayList<String> apps(int count) {
        return new ArrayList<>(Collections.nCopies(count, "app"));
    }

    /** Draws the view at the progress; returns the arc degrees or line length drawn in the progress colour, and the number of shapes drawn. */
    private static float[] draw(View view, float progress) {
        ((ProgressView) view).setProgressColor(Color.RED);
        ((ProgressView) view).setProgress(progress);
        // A fresh canvas per call keeps the recorded history to this one draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        float extent = 0;
        for (int i = 0; i < drawn.getArcPaintHistoryCount(); i++) {
            // Red was set as the progress colour above, so only progress strokes are summed;
            // strokes in other colours still count toward the shape total.
            if (drawn.getDrawnArc(i).paint.getColor() == Color.RED) {
                extent += drawn.getDrawnArc(i).sweepAngle;
            }
        }
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            if (drawn.getDrawnLine(i).paint.getColor() == Color.RED) {
                // A line's extent is its horizontal length, stopX minus startX.
                extent += drawn.getDrawnLine(i).stopX - drawn.getDrawnLine(i).startX;
            }
        }
        return new float[] {extent, drawn.getArcPaintHistoryCount() + drawn.getLinePaintHistoryCount()};
    }
}
