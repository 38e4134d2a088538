/*
 * Robolectric test of the launch screen over three runs in one process. A run left with back
 * during the splash shows neither the language dialog nor the game. A first run shows a dialog
 * that cannot be cancelled once the delay passes, stores the chosen index together with isFirstRun
 * false in the "language" preferences, then starts AmberActivity. A later run finds the flag and
 * starts the game with no dialog.
 */
package com.ralrenor.enTCPanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class LaunchingActivityTest {

    @Test
    public void firstRunAsksForTheLanguageThenStartsTheGameAndASecondRunDoesNot() {
        // left by back during the splash: no dialog and no game
        LaunchingActivity left = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        left.onBackPressed();
        // 1600 ms is past the delay after which the dialog appears below, so nothing shown here
        // comes from the splash.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(left).getNextStartedActivity());

        LaunchingActivity first = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        // At 600 ms no dialog is shown yet; after another 1000 ms it is, so the delay lies between
        // the two.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Please Choose Language", shown.getTitle().toString());
        // Item 2 is English, and index 2 is what is stored as languageIndex below.
        assertEquals("English", shown.getItems()[2].toString());
        assertFalse(shown.isCancelable());
        shown.clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, including the start of the game.
        ShadowLooper.idleMainLooper();

        SharedPreferences language = first.getSharedPreferences("language", 0);
        assertFalse(language.getBoolean("isFirstRun", true));
        assertEquals(2, language.getInt("languageIndex", -1));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(AmberActivity.class.getName(), next.getComponent().getClassName());

        LaunchingActivity second = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // The latest dialog is still the first run's, so the second run showed none.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
        assertEquals(AmberActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
