/*
 * Checks each grid screen against what ContentServer lists from the image folders. For every
 * category it checks the header, the adapter count and item URL, and the detail class, header,
 * page count and page index that a tap on position 1 starts. The failure paths run a grid with no
 * server, with a listing that lacks the grid's key, and with a server that takes the request but
 * never answers while the screen is destroyed. A test with native graphics reads a thumbnail's
 * pixels.
 */
package com.elrevan.tatoodesign2017;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class GridTest extends ScreenTestBase {
    // tile, header, image folder (the JSON key), detail screen
    private static final Object[][] CATEGORIES = {
            {R.id.cartoon_rel, "Cartoon Tattoo Design", "Cartoon", Onepageneaklace.class},
            {R.id.dragon_rel, "Dragon Tattoo Design", "Dragon", Onepagebangles.class},
            {R.id.love_rel, "Love Tattoo Design", "Love", Onepagearring.class},
            {R.id.taibal_rel, "Tribal Tattoo Design", "Tribal", Onepagpayal.class},
            {R.id.flower_rel, "Flower Tattoo Design", "Flowers", Onepagpendant.class},
            {R.id.god_rel, "God Tattoo Design", "God", Onepagring.class},
    };

    /**
     * An empty folder served as the image root, so the listing has no categories and every grid's
     * JSON key is missing.
     */
    @Rule
    public TemporaryFolder noCategories = new TemporaryFolder();

    private static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.header_txt)).getText().toString();
    }

    @Test
    public void eachTileShowsItsDesignsAndTheSecondOpensItsDetailScreen() throws Exception {
        serve(IMAGES);
        for (Object[] category : CATEGORIES) {
            // The server lists one URL per file, so the file count is what both the grid and the
            // pager must show.
            int designs = new File(IMAGES, (String) category[2]).list().length;
            Activity grid = openGrid((int) category[0]);
            GridView gridView = grid.findViewById(R.id.allimages);
            assertEquals(category[1], header(grid));
            assertEquals(designs, gridView.getAdapter().getCount());
            // Item 1 must be the second file in the server's sorted name order, such as
            // Cartoon/2.png.
            assertTrue(((ImageItem) gridView.getAdapter().getItem(1)).getUrl().endsWith("/" + category[2] + "/2.png"));

            // A tap on position 1 must open the detail screen paged to index 1, under the same
            // header as the grid.
            gridView.performItemClick(null, 1, 1);
            Activity detail = startNext(grid);
            assertEquals(category[3], detail.getClass());
            assertEquals(category[1], header(detail));
            ViewPager pager = detail.findViewById(R.id.pageView);
            assertEquals(designs, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void withNoServerOrNoKeyTheGridToastsAndStaysEmpty() throws Exception {
        // No server is running yet, so the download fails, yet the grid is still given an empty
        // adapter.
        Activity grid = openGrid(R.id.god_rel);
        assertEquals("Couldn't get json from server. Check LogCat for possible errors!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) grid.findViewById(R.id.allimages)).getAdapter().getCount());
        // The wait dialog is the latest dialog shown, and it must be dismissed once the failed
        // load ends.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", ((ShadowAlertDialog) Shadow.extract(wait)).getMessage().toString());
        assertFalse(wait.isShowing());

        // An empty root makes tatto.php answer {"AllDetails":{}}. The download succeeds, but the
        // Cartoon key is absent, which ends in the parsing-error toast.
        serve(noCategories.getRoot());
        // Paths outside the served files get a 404, which fetch turns into null.
        assertNull(new UrlFetcher().fetch(grid.getString(R.string.url) + "missing.png"));
        openGrid(R.id.cartoon_rel);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json parsing error"));
    }

    @Test
    public void aScreenDestroyedWhileLoadingDropsItsDialogAndLeavesItsGridAlone() throws Exception {
        // These four grid classes are started directly rather than through the main screen.
        for (Class<? extends Activity> screen : new Class[] {Allimagesjellery.class, Allimagespayal.class, Allimagespendant.class, Allimagesring.class}) {
            int toasts = ShadowToast.shownToastCount();
            // A server that takes the request and never answers keeps the download running.
            ServerSocket silent = new ServerSocket(port());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Dialog wait = ShadowDialog.getLatestDialog();
            // Destroying the screen while its download is pending must dismiss the wait dialog.
            controller.pause().stop().destroy();
            assertFalse(wait.isShowing());

            // Closing the socket fails the pending download; the task's failure toast then marks
            // that it has finished.
            silent.close();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // The extra sleep and idle let any main-thread work left by the task run before the
            // check.
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
            // The destroyed screen's grid must never receive an adapter.
            assertNull(((GridView) controller.get().findViewById(R.id.allimages)).getAdapter());
        }
    }

    /**
     * Native graphics gives real pixel data, which the corner check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsKeepTheirSizeWithTransparentRoundedCorners() throws Exception {
        serve(IMAGES);
        // The view for position 0 is built straight from the adapter, and the test waits for its
        // image to arrive.
        GridView gridView = openGrid(R.id.god_rel).findViewById(R.id.allimages);
        ImageView thumbnail = gridView.getAdapter().getView(0, null, gridView).findViewById(R.id.singlepic);
        waitFor(() -> thumbnail.getDrawable() != null);
        // The bitmap is 96 px square, and its corner pixel must be fully transparent while its
        // centre (48, 48) is opaque, which shows the rounding.
        Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(96, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(48, 48)));
    }
}
