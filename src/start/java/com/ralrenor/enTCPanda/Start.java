/*
 * Drives the app end to end under Robolectric and prints what it finds at each stage. The stages
 * are LaunchingActivity's screen, then any dialog shown after a delay, whose third item is picked
 * and confirmed. Next comes the AmberActivity started from LaunchingActivity's intent, and last
 * the calls that the Engine class recorded after the game's SDK calls. StandInServer is started
 * first so that network requests made during launch get an answer.
 */
package com.ralrenor.enTCPanda;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.jointoperation.SnailJointOperationSDK;

import engine.Engine;
import standin.StandInServer;

/**
 * The start: runs the program on Robolectric from LaunchingActivity, doing only the device's part
 * (letting time pass, pressing what a person presses), and prints what each screen shows and what
 * the engine's stand-in received. The stand-in server answers the outside servers that it calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Activity launching = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        show(launching);
        // Runs main-looper tasks due within 1.6 s of virtual time, so delayed work scheduled at
        // launch gets to run before the dialog is looked for.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            CharSequence[] items = shadowOf(dialog).getItems();
            for (int i = 0; i < items.length; i++) {
                System.out.println("  (" + i + ") " + items[i]);
            }
            // Needs at least three items; with fewer, items[2] throws here.
            System.out.println("press: " + items[2] + ", OK");
            shadowOf(dialog).clickOnItem(2);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The intent LaunchingActivity started is reused to build AmberActivity, so the game
        // receives the same extras.
        Intent next = shadowOf(launching).getNextStartedActivity();
        System.out.println("LaunchingActivity finished: " + launching.isFinishing());
        Activity game = Robolectric.buildActivity(AmberActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        show(game);
        System.out.println("game calls: appSetting(0, 1), init(\"38\", \"\", \"\", \"\")");
        SnailJointOperationSDK.appSetting(0, 1);
        SnailJointOperationSDK.init("38", "", "", "");
        ShadowLooper.idleMainLooper();
        System.out.println("engine received: " + Engine.calls);
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void show(View view, String indent) {
        // Only app resource ids are named. Their top byte is 0x7f (0x7f0a0012 >>> 24 is 0x7f),
        // while framework ids and NO_ID (-1) get no name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Hidden views are not printed, but their children are still walked and printed if they
        // are visible themselves.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
