/*
 * Tests the main screen. On start it asks for the write-storage permission unless that permission
 * is already granted, and each tile's first child shows the tile's name. A tap on a tile starts
 * the matching grid screen. Once 30 seconds have passed, a tap requests an interstitial; the ads
 * library's load failure arrives as a task posted to the main looper and leaves no ad due.
 */
package com.elrevan.tatoodesign2017;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // tile, its name, its grid screen
    private static final Object[][] TILES = {
            {R.id.cartoon_rel, "Cartoon", Allimagesjellery.class},
            {R.id.dragon_rel, "Dragon", Allimagesbangles.class},
            {R.id.love_rel, "Love", Allimagesearring.class},
            {R.id.taibal_rel, "Tribal", Allimagespayal.class},
            {R.id.flower_rel, "Flower", Allimagespendant.class},
            {R.id.god_rel, "God", Allimagesring.class},
    };

    @Test
    public void startShowsTheTilesAsksToWriteStorageAndEachTileOpensItsGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh start without the permission must already have asked for it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        for (Object[] tile : TILES) {
            LinearLayout view = main.findViewById((int) tile[0]);
            assertEquals(tile[1], ((TextView) view.getChildAt(0)).getText().toString());
            // Each tap records one started intent, and getNextStartedActivity reads these in
            // order.
            view.performClick();
            assertEquals(((Class<?>) tile[2]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // With the permission granted first, a new main screen must make no request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void aTapAfterThirtySecondsRequestsAnInterstitialWhoseFailedLoadResetsTheTimer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isAdDue());
        // Idling the looper through 30 seconds of virtual time makes the ad due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(main.isAdDue());

        main.findViewById(R.id.god_rel).performClick();
        // The failure callback from loadAd is posted to the main looper, so idling must run it
        // before the due flag is clear.
        shadowOf(getMainLooper()).idle();
        assertFalse(main.isAdDue());
    }
}
