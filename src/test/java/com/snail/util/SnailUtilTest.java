/*
 * Robolectric test of SnailUtil's device readings: battery, process CPU, memory, storage and
 * network, the two-step performance report sent to StandInServer, and the copy of an asset that is
 * then handed to the package installer. A custom ActivityManager shadow supplies per-process
 * memory. The battery broadcast and the memory settings made early in the test end up as fields of
 * the report that is checked later.
 */
package com.snail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;

import com.ralrenor.enTCPanda.AmberActivity;

import standin.Await;
import standin.StandInServer;

/**
 * The shadow declared below replaces Robolectric's ActivityManager shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SnailUtilTest.ShadowProcessMemory.class)
public class SnailUtilTest {

    /** Robolectric's ActivityManager has no process memory; this one has 2048 KB of PSS. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Gives one entry whatever pids are asked for; its dalvikPss of 2048 is what the report
         * sends as "memory".
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    public void batteryCpuMemoryNetworkPerformanceAndInstallGiveTheirResults() throws Exception {
        StandInServer.start();
        AmberActivity game = Robolectric.buildActivity(AmberActivity.class).setup().get();
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // The broadcast is delivered by idling the main looper: level 90 of scale 200 is reported
        // as electricity 45, and temperature 312 is reported as 31.2.
        SnailUtil.showBattery();
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        ShadowLooper.idleMainLooper();

        // Sets the pid that the CPU reading asks for to the pid of the running JVM, so it refers
        // to a process that exists; infoInit must run before getPidCpu.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        SnailUtil.infoInit();
        String[] cpu = SnailUtil.getPidCpu();
        assertTrue(Float.parseFloat(cpu[0]) >= 0 && Float.parseFloat(cpu[1]) <= 100);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300L << 20;
        shadowOf(am).setMemoryInfo(memory);
        // 300 MB of free memory is returned in kilobytes: 300 × 1024 = 307200, which is also the
        // report's "memoryFree".
        assertEquals(300 * 1024, SnailUtil.getFreeMemorySize(am));
        // With Robolectric's 4096-byte blocks, 2048 blocks come to 8 MB in total and 1024
        // available blocks to 4 MB, read here with unit argument 1.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048, 1024, 1024);
        assertEquals("8 4", SnailUtil.getAllMemorySize(1) + " " + SnailUtil.getAvailableMemory(1));
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // An active mobile connection with no telephony network type set is reported as type 0.
        assertEquals(0, SnailUtil.getNetWorkType(game));
        assertTrue(SnailUtil.isNetworkAvailable());

        // the first report only takes the traffic counters; the second is sent
        List<String> answers = new ArrayList<String>();
        HttpUtil.HttpCallbackListener listener = new HttpUtil.HttpCallbackListener() {
            public void onSuccess(String result) {
                answers.add(result);
            }

            public void onFailure(String msg, Throwable ex) {
                answers.add("failed " + msg);
            }
        };
        SnailUtil.postMobile2(am, "http://collect.example/collect", "taiji", "60", listener);
        // The call with fps 60 sends nothing; the call with fps 58 is the one the server must
        // receive.
        SnailUtil.postMobile2(am, "http://collect.example/collect", "taiji", "58", listener);
        StandInServer.Request mobile = Await.request("/collect", "fps=58");
        assertEquals("taiji 31.2 45 2048 307200", mobile.form().get("projectName") + " " + mobile.form().get("temperature")
                + " " + mobile.form().get("electricity") + " " + mobile.form().get("memory") + " " + mobile.form().get("memoryFree"));
        Await.until(() -> !answers.isEmpty());
        // Only the second report gets an answer, and it is the server's "ok add".
        assertEquals("[ok add]", answers.toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // installApp copies the asset to Download/config.ini on external storage and starts the
        // installer on that copy; the MD5 check confirms that the copy matches the asset byte for
        // byte.
        SnailUtil.installApp(game, "config.ini");
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        File copy = new File(Environment.getExternalStorageDirectory(), "Download/config.ini");
        assertEquals(copy.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(MD5Helper.getInputStreamMD5(game.getAssets().open("config.ini")), MD5Helper.getFileMD5(copy));
    }
}
