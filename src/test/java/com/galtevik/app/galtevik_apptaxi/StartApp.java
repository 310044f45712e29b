/*
 * Launches MainActivity, lets the driver agree to the terms, waits for the start screen and the
 * update prompt, and prints each visible screen as it goes. print walks the view tree depth first:
 * it skips a view that is not visible together with all its children, and prints each non-empty
 * TextView under its resource entry name, or as "text" when it has no id. printMain prints only
 * those of the three top-level layouts that are visible at that moment.
 */
package com.galtevik.app.galtevik_apptaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.StipulationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: MainActivity under Robolectric, with the dispatch stand-in and AndroidHost
 * playing Android's part, printing what the screen shows. On the first start the driver agrees to
 * the terms. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void print(String title, View view) {
        System.out.println("== " + title);
        print(view);
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, not just for itself.
        if (View.VISIBLE != view.getVisibility()) return;
        if (view instanceof TextView && 0 < ((TextView) view).getText().length())
            System.out.println("   " + (View.NO_ID == view.getId() ? "text"
                    : view.getResources().getResourceEntryName(view.getId())) + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    private static void printMain(Activity activity) {
        for (int id : new int[] {R.id.llIntro, R.id.llCallStart, R.id.llCallBusiness}) {
            View layout = activity.findViewById(id);
            if (View.VISIBLE == layout.getVisibility())
                print("MainActivity " + layout.getResources().getResourceEntryName(id), layout);
        }
    }

    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost();
        MainActivity activity = host.launch();
        printMain(activity);
        Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The terms screen is built with the intent MainActivity started, so it sees the same
        // extras.
        Activity stipulation = Robolectric.buildActivity(StipulationActivity.class, terms).setup().get();
        print("StipulationActivity", stipulation.getWindow().getDecorView());
        System.out.println("(the driver taps 동의)");
        stipulation.findViewById(R.id.btnAgree).performClick();
        // Sent back as cancelled, as in ScreensTest; login goes on because the agreement has been
        // stored.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, null);
        host.waitUntil(() -> AndroidHost.shown(activity, R.id.llCallStart));
        // Returns the message of the first non-loading dialog, which is the update prompt under
        // the default data.
        String prompt = host.waitForDialog();
        printMain(activity);
        System.out.println("== dialog: " + prompt);
        host.shutdown();
    }
}
