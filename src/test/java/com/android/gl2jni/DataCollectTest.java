/*
 * Checks that DataCollect's collect calls reach the statistics address given at init as form
 * posts, one per call, each carrying its act and values. It also checks that a pause of about a
 * second is reported as an offline period on resume. Finally it checks that the Ad calls post
 * pipe-separated data, including the manifest's media channel id, to paths of their own.
 * StandInServer records every request, and Await.request waits for one whose body contains the
 * given text.
 */
package com.android.gl2jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.os.Build;

import com.ralrenor.enTCPanda.AmberActivity;

import standin.Await;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

    @Test
    public void collectCallsAndAnOfflinePeriodReachTheStatisticsAddressAndAdReportsTheirOwn() throws Exception {
        StandInServer.start();
        ActivityController<AmberActivity> game = Robolectric.buildActivity(AmberActivity.class).setup();
        DataCollect.dataCollectionInit(7, 12, "127.0.0.1", "dcAccount", "hero", "ch9", "http://collect.example/collect", "1920*1080");
        DataCollect.collectStart();
        DataCollect.collectLogin(true, 3);
        DataCollect.collectCreateRole(5);
        DataCollect.collectActivation();
        DataCollect.collectLoadResource(true);
        DataCollect.collectLoginAgain(false);
        DataCollect.collectOffLine(4, 2);
        DataCollect.collectLogout(100, 200);
        DataCollect.collectCustomEvent(42, 9, "boss");
        // Runs pending main-looper tasks so that the queued collect calls are processed.
        ShadowLooper.idleMainLooper();

        String init = Await.request("/collect", "act=init").form().toString();
        assertTrue(init, init.contains("gameId=3801") && init.contains("serverId=12") && init.contains("account=dcAccount")
                && init.contains("myFenBianLv=1920*1080") && init.contains("version=1.0"));
        // "act=login&", with the ampersand, matches the login post but not loginAgain's.
        assertTrue(Await.request("/collect", "act=login&").form().toString().contains("isSuccess=true"));
        // actTime takes collectLogin's second argument (3). putTime below takes the last argument
        // of collectOffLine and collectLogout (2 and 200).
        assertEquals("3", Await.request("/collect", "act=login&").form().get("actTime"));
        assertEquals("5", Await.request("/collect", "act=createRole").form().get("actTime"));
        Await.request("/collect", "act=activation");
        Await.request("/collect", "act=start");
        assertEquals("true", Await.request("/collect", "act=loadResource").form().get("isSuccess"));
        assertEquals("false", Await.request("/collect", "act=loginAgain").form().get("isSuccess"));
        assertEquals("2", Await.request("/collect", "act=offLine").form().get("putTime"));
        assertEquals("200", Await.request("/collect", "act=logout").form().get("putTime"));
        assertEquals("boss", Await.request("/collect", "eventID=42").form().get("content"));

        // A pause of 1100 ms of looper time followed by resume must produce a post matching
        // putTime=1 with actTime 0.
        game.pause();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        game.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("0", Await.request("/collect", "putTime=1").form().get("actTime"));

        // AdEvent with type 3 must send nothing, while type 5 posts data starting "5|1|".
        DataCollect.AdPause("ch", "adAccount", "99", "720*1280");
        DataCollect.AdResume("ch", "adAccount2", "99", "720*1280");
        DataCollect.AdEvent(3, "ch", "adAccount3", "99");
        DataCollect.AdEvent(5, "ch", "adAccount4", "99");
        ShadowLooper.idleMainLooper();
        // media channel id from the manifest, then the slots as ADHandler fills them
        assertTrue(Await.request("/_pause.gif", "adAccount").form().get("data").matches(
                "1\\|.*\\|" + Build.MODEL + "\\|Android .*\\|720\\*1280\\|adAccount\\|38"));
        Await.request("/_resume.gif", "|adAccount2|38");
        assertTrue(Await.request("/_event.gif", "adAccount4").form().get("data").startsWith("5|1|"));
        // Looks at every event post received so far; none may carry the account of the type-3
        // call.
        for (StandInServer.Request event : StandInServer.received("/_event.gif")) {
            assertTrue(!event.form().get("data").contains("adAccount3"));
        }

        // an app whose manifest declares no meta-data has no media channel
        shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(game.get().getPackageName()).applicationInfo.metaData = null;
        assertEquals(-1, DataCollect.getADMediaID(game.get()));
    }
}
