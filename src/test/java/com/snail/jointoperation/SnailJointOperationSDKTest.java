/*
 * Robolectric tests that drive the static SnailJointOperationSDK calls against a running
 * AmberActivity and check what they return, what intents and broadcasts they leave behind, which
 * engine callbacks reach Engine.calls, and which requests arrive at StandInServer. Each test feeds
 * device state through Robolectric shadows (telephony, connectivity, ActivityManager, package
 * manager, shared preferences) and then reads the SDK's answer. Background work is awaited with
 * Await, which idles the main looper while it polls. startTheGame and stopTheWatchers clear the
 * static state the SDK and SnailUtil keep, so that one test cannot report into the next.
 */
package com.snail.jointoperation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.android.gl2jni.GL2JNIActivity;
import com.ralrenor.enTCPanda.AmberActivity;
import com.ralrenor.enTCPanda.LaunchingActivity;
import com.snail.statistic.register.EncryptUtils;
import com.snail.util.SnailUtil;

import engine.Engine;
import standin.Await;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SnailJointOperationSDKTest {

    /**
     * Activity built fresh for each test; the SDK reaches it through its own static calls.
     */
    private AmberActivity game;
    /**
     * Its shadow is fed memory info and running processes in several tests.
     */
    private ActivityManager am;

    /**
     * Starts StandInServer before the activity is built, so requests sent during setup already
     * have a receiver.
     */
    @Before
    public void startTheGame() throws Exception {
        StandInServer.start();
        // setup() runs create, start and resume, which brings the game up to the point the SDK
        // getters need.
        game = Robolectric.buildActivity(AmberActivity.class).setup().get();
        am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // SnailUtil keeps the first TelephonyManager it gets; each test has a new application
        Field telephony = SnailUtil.class.getDeclaredField("telephonyManager");
        telephony.setAccessible(true);
        telephony.set(null, null);
        // Clearing the record makes Await.engine and Engine.received see only calls made in this
        // test.
        Engine.calls.clear();
    }

    /**
     * Runs even when a test fails, so looper threads started by the watchers are always stopped.
     */
    @After
    public void stopTheWatchers() throws Exception {
        // the watchers' looper threads outlive the test; they would report into the next one
        for (String name : new String[] {"loopHandler", "checkMemoryloopHandler"}) {
            Field field = SnailJointOperationSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) != null) {
                ((Handler) field.get(null)).getLooper().quit();
                field.set(null, null);
            }
        }
    }

    @Test
    public void gettersGiveTheDeviceValuesAndActionsDoWhatTheySay() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // The UUID is derived from this SIM serial: it must equal EncryptUtils.encode of the
        // serial, and it is 32 characters long.
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        assertEquals(EncryptUtils.encode("89860012345678901234"), SnailJointOperationSDK.getUUID());
        assertEquals(32, SnailJointOperationSDK.getUUID().length());
        assertTrue(SnailJointOperationSDK.getTotalMemory() > 0);
        // With an active Wi-Fi connection the type is 1.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(1, SnailJointOperationSDK.getNetWorkType());
        // Once the telephony network type is LTE, the SDK answers 4 instead.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(4, SnailJointOperationSDK.getNetWorkType());
        // With no saved languageIndex the language is "english"; storing index 1 switches it to
        // "chineset".
        assertEquals("english", SnailJointOperationSDK.getLanguage());
        game.getSharedPreferences("language", 0).edit().putInt("languageIndex", 1).commit();
        assertEquals("chineset", SnailJointOperationSDK.getLanguage());
        assertEquals(1, SnailJointOperationSDK.getLanguageIndex());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300 << 20 is 314,572,800 bytes, which the SDK reports as the string "300", that is,
        // whole megabytes.
        memory.availMem = 300L << 20;
        shadowOf(am).setMemoryInfo(memory);
        assertEquals("300", SnailJointOperationSDK.getFreeMemorySize());
        // A single running process named after this package: getRunningNowPackages answers with
        // the app's label, not its package name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), 1, new String[] {game.getPackageName()});
        shadowOf(am).setProcesses(Arrays.asList(process));
        assertEquals(game.getString(com.ralrenor.enTCPanda.R.string.app_name), SnailJointOperationSDK.getRunningNowPackages());
        // The package path is the resource path with a trailing slash.
        assertEquals(game.getPackageResourcePath() + "/", SnailJointOperationSDK.getPackagePath());

        // restartGame starts LaunchingActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        SnailJointOperationSDK.restartGame();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(LaunchingActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SnailJointOperationSDK.OpenURL("http://www.game.example/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.game.example/news", view.getAction() + " " + view.getData());
        // Each mode call sends one "intent.action.snail.stereo" broadcast; the "stereo" extras
        // must arrive as "on" and then "off", in call order.
        SnailJointOperationSDK.start3DMode();
        SnailJointOperationSDK.end3DMode();
        assertEquals("[on, off]", Arrays.toString(shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "intent.action.snail.stereo".equals(i.getAction())).map(i -> i.getStringExtra("stereo")).toArray()));
        // exitApp finishes the activity.
        SnailJointOperationSDK.exitApp();
        assertTrue(game.isFinishing());
    }

    @Test
    public void watchersReportIllegalAppsFromConfigIniAndLowMemoryOnly() throws Exception {
        // Both checks below take their data from this config.ini: the package names that count as
        // illegal and the free-memory threshold.
        assertTrue(new File(GL2JNIActivity.getSetUpPath() + "config.ini").exists());
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cih.game_cih";
        // An installed package that config.ini lists, so the install check reports it.
        shadowOf(game.getPackageManager()).installPackage(cheat);
        SnailJointOperationSDK.startCheckIllegalApp();
        Await.engine("onInstallIllegaLApp()");

        // The package is removed and the listed name now only appears as a running process, so
        // only the running check may fire.
        shadowOf(game.getPackageManager()).deletePackage("com.cih.game_cih");
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("org.sbtools.gamehack", 2, null)));
        // Cleared so the assertFalse below can only see calls from the second check.
        Engine.calls.clear();
        SnailJointOperationSDK.startCheckIllegalApp();
        Await.engine("onRunningIllegaLApp()");
        assertFalse(Engine.received("onInstallIllegaLApp()"));

        // config.ini warns below 20 MB free
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 21L << 20 is 21 MB, just above the 20 MB threshold, so no report may come within the 500
        // ms wait.
        memory.availMem = 21L << 20;
        shadowOf(am).setMemoryInfo(memory);
        SnailJointOperationSDK.startMemoryWatcher();
        Thread.sleep(500);
        assertFalse(Engine.received("onNotEnoughMemorySize()"));
        // 19 MB is below the threshold, so the next check must report.
        memory.availMem = 19L << 20;
        shadowOf(am).setMemoryInfo(memory);
        SnailJointOperationSDK.startMemoryWatcher();
        Await.engine("onNotEnoughMemorySize()");
    }

    @Test
    public void crashIsRecordedThenUploadedAndLogsAreSent() throws Exception {
        // The current default handler is kept and cleared, so the handler that setExceptionCatcher
        // installs is the one picked up on the next line, and the old one is put back afterwards.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        SnailUtil.setExceptionCatcher("http://reports.example/crashlog/api/error", "taiji");
        // Calling uncaughtException directly lets the handler record the crash without killing the
        // test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash in test"));
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The crash text is written to AndroidError.txt in the SDK's disk directory, and it is
        // also posted right away with projectName "taiji".
        File error = new File(SnailJointOperationSDK.getDiskFileDir(game), "AndroidError.txt");
        assertTrue(new String(Files.readAllBytes(error.toPath())).contains("crash in test"));
        assertEquals("taiji", Await.request("/crashlog/api/error", "crash in test").form().get("projectName"));

        // upDateJavaException posts the device state with projectName "taiji_android_enTCPanda",
        // uploads AndroidError.txt as a multipart file whose "id" field is "log", and deletes the
        // local file, which the test waits for.
        SnailJointOperationSDK.upDateJavaException();
        StandInServer.Request state = Await.request("/crashlog/api/app", "networkState");
        assertEquals("taiji_android_enTCPanda", state.form().get("projectName"));
        Await.until(() -> !error.exists());
        assertTrue(Await.request("/crashlog/api/app/file", "AndroidError.txt").text().contains("name=\"id\"\r\n\r\nlog"));

        File trace = new File(game.getFilesDir(), "trace.log");
        new FileWriter(trace).append("frame 1").close();
        // For a trace log the multipart "id" field carries the project name passed in, here
        // "taiji".
        SnailJointOperationSDK.uploadTraceLog("taiji", trace.getPath(), 100, "http://reports.example/crashlog/trace");
        assertTrue(Await.request("/crashlog/trace", "trace.log").text().contains("name=\"id\"\r\n\r\ntaiji\r\n"));
        File sys = new File(game.getFilesDir(), "sys.log");
        new FileWriter(sys).append("update log").close();
        // A sys log is sent in two requests: a form with type=2 whose "parmess" is the extra text,
        // and a multipart upload whose "id" is "log".
        SnailJointOperationSDK.uploadPackageSysLog(100, sys.getPath(), Build.MODEL, "extra", "http://reports.example/crashlog/sys", "2");
        assertEquals("extra", Await.request("/crashlog/sys", "type=2").form().get("parmess"));
        assertTrue(Await.request("/crashlog/sys", "sys.log").text().contains("name=\"id\"\r\n\r\nlog"));
    }

    @Test
    public void versionCheckOffersANewerVersionInTheChosenLanguage() throws Exception {
        // Mounted external storage is what the download in the last step writes to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Index 1 makes every dialog below use the "chineset" texts.
        game.getSharedPreferences("language", 0).edit().putInt("languageIndex", 1).commit();
        // The server gets the check request, but its answer for version 1.0 must raise no dialog,
        // even after 300 ms and an idle main looper.
        SnailJointOperationSDK.versionCheck("http://collect.example/update/check?version=1.0");
        Await.request("/update/check", "version=1.0");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SnailJointOperationSDK.versionCheck("http://collect.example/update/check?version=1.0.1&type=0");
        // Version 1.0.1 raises a dialog whose message holds the version number and the release
        // note; the negative button only closes it.
        AlertDialog dialog = awaitDialog(null);
        assertEquals("發現新版本1.0.1, 是否更新？\nFixes", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        SnailJointOperationSDK.versionCheck("http://collect.example/update/check?version=1.1&type=0");
        dialog = awaitDialog(dialog);
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertEquals("發現新版本1.1, 是否更新？\nFixes", shadowOf(dialog).getMessage().toString());
        // The positive button opens the download URL in a view intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://collect.example/update/game.apk", shadowOf(game).getNextStartedActivity().getDataString());

        // For version 2.0 the positive button downloads the package and then shows a second dialog
        // titled "完成"; its positive button starts the installer with the APK MIME type on the
        // downloaded file and finishes the game.
        SnailJointOperationSDK.versionCheck("http://collect.example/update/check?version=2.0");
        awaitDialog(dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = awaitDialog(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("完成", shadowOf(done).getTitle().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
                "stand-in package of the new version".getBytes());
        assertTrue(game.isFinishing());
    }

    /**
     * Compares by identity, so passing null waits for any dialog and passing the last one waits
     * for a newer one.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
