/*
 * Starts MainActivity under Robolectric and checks its start-up requests, exit confirmation,
 * search action and rating flow. start waits until background requests have set both the user id
 * and the YouTube key. rating reaches the rating dialog by seeding OPEN_APP, accepting the confirm
 * dialog and taking the next dialog shown. The rating tests then drive its stars, feedback field
 * and submit button.
 */
package com.quavevia.videosong.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.quavevia.videosong.AppTest;
import com.quavevia.videosong.R;
import com.quavevia.videosong.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both values come from requests answered off the main thread, so the test polls instead
        // of asserting at once.
        waitFor(() -> MainActivity.userId != 0 && !Const.YoutubeApiKey.isEmpty());
        return activity;
    }

    @Test
    public void startRegistersTheDeviceLoadsTheKeysAndAsksBeforeClosing() {
        // The key is static and survives earlier tests, so it is cleared to make the wait and the
        // check below depend on this start.
        Const.YoutubeApiKey = "";
        MainActivity activity = start();
        // The id must be one the server issued, and the same one saved under userIdKey.
        assertTrue(api.users.containsValue(MainActivity.userId));
        assertEquals(MainActivity.userId, activity.getSharedPreferences(Const.SHAREDPREFERENCE, Context.MODE_PRIVATE).getInt("userIdKey", 0));
        assertEquals("standin-youtube-key", Const.YoutubeApiKey);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the privacy policy, once
        assertTrue(Const.getUserAgreement(activity));

        // Back does not close at once: it shows the exit_confirmation dialog, and only its
        // positive button finishes the activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_confirmation), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void searchActionOpensTheSearchScreen() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rating dialog, reached through the confirm dialog on a later start. */
    private Dialog rating() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.SHAREDPREFERENCE, Context.MODE_PRIVATE)
                .edit().putInt("OPEN_APP", 3).commit();
        start();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_app), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rating dialog appears after the click is handled, so the test waits until the latest
        // dialog is a new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lowRatingNeedsStarsAndFeedbackThenSavesIt() {
        Dialog dialog = rating();
        // Submitting with no stars only shows a toast.
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please select Stars", ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        // Two stars make the feedback field visible, and submitting it empty is refused with a
        // toast.
        EditText feedback = dialog.findViewById(R.id.etFeedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());

        feedback.setText("More songs & less waiting");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // Filled-in feedback is accepted: the thank-you dialog with tvOK shows, and the server
        // records the text as "<userId>: <text>".
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).isShown()); // thank you
        waitFor(() -> api.feedback.contains(MainActivity.userId + ": More songs & less waiting"));
    }

    @Test
    public void highRatingOpensTheStorePage() {
        Dialog dialog = rating();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars skip the feedback step and open the store dialog, whose tvRateNow starts an
        // ACTION_VIEW intent for the app's store page.
        dialog.findViewById(R.id.tvSubmit).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        store.findViewById(R.id.tvRateNow).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.quavevia.videosong", intent.getDataString());
    }
}
