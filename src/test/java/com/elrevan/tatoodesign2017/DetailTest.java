/*
 * Drives the detail screen through the path the app itself takes. ContentServer serves the image
 * folders, then the Love tile and grid position 0 are tapped, and each test waits until demoImage
 * holds a bitmap before acting. The test tells which design is shown by comparing pixel (0, 0) of
 * the shown bitmap with the same pixel decoded from the file on disk. Dialogs, toasts, broadcasts
 * and started intents are read through Robolectric shadows, after the main looper is idled so that
 * posted work has run.
 */
package com.elrevan.tatoodesign2017;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends ScreenTestBase {
    /**
     * Kept so that the last test can also tap the grid screen's back bar after the detail
     * screen's.
     */
    private Activity grid;

    /** Opens the Love grid from the main screen, then its first design once shown. */
    private Onepagearring openFirstLoveDesign() throws Exception {
        // Must come before the grid opens, because the grid downloads its listing as it starts;
        // without a server the grid stays empty.
        serve(IMAGES);
        grid = openGrid(R.id.love_rel);
        ((GridView) grid.findViewById(R.id.allimages)).performItemClick(null, 0, 0);
        // The tap only records an intent on the grid; startNext builds the detail screen from that
        // intent, so the screen opens at the tapped index.
        Onepagearring detail = (Onepagearring) startNext(grid);
        // The design loads in the background over HTTP, so the main looper is idled until a bitmap
        // has been set.
        waitFor(() -> detail.demoImage.getDrawable() instanceof BitmapDrawable);
        return detail;
    }

    /**
     * Telling two designs apart this way works only if their files differ at this pixel.
     */
    private static int colourShown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int colourOf(String design) {
        return BitmapFactory.decodeFile(new File(IMAGES, design).getPath()).getPixel(0, 0);
    }

    @Test
    public void theArrowsPageThroughAndTheShownDesignFollows() throws Exception {
        Onepagearring detail = openFirstLoveDesign();
        ViewPager pager = detail.findViewById(R.id.pageView);
        // Index 0 was tapped, so the first file shows before any paging.
        assertEquals(colourOf("Love/1.png"), colourShown(detail.demoImage));

        // The pager index is checked at once, but the shown colour is waited for, because
        // demoImage can change only after the new design loads.
        detail.findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> colourShown(detail.demoImage) == colourOf("Love/2.png"));

        detail.findViewById(R.id.left).performClick();
        assertEquals(0, pager.getCurrentItem());
        waitFor(() -> colourShown(detail.demoImage) == colourOf("Love/1.png"));
    }

    /** Two fingers on a line through the view's centre, their distance going from one span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // Both fingers lie on the line y = 200, placed symmetrically about x = 200; a span of 600
        // puts them at x = -100 and x = 500.
        long down = SystemClock.uptimeMillis();
        float centre = 200;
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Eleven events 20 ms apart: step 0 adds the second finger, steps 1 to 9 move both
        // fingers, and step 10 lifts the second finger; from 200 to 600 the span goes 200, 240, …
        // 600.
        for (int step = 0; step <= 10; step++) {
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = centre - span / 2;
            at[1].x = centre + span / 2;
            at[0].y = at[1].y = centre;
            // Pointer index 1 is shifted into the action to mark the second finger as the one
            // going down or up.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A gesture must start with the first finger's ACTION_DOWN alone before a second
                // pointer can join it.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0].x, centre, 0));
            }
            // Two pointers, precisions of 1, and zero for the meta state, buttons, device, edge
            // flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The first finger lifts 20 ms after the last step (10 × 20 + 20 = 220), which closes the
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, centre, centre, 0));
    }

    @Test
    public void aPinchZoomsADesignInAndOut() throws Exception {
        Onepagearring detail = openFirstLoveDesign();
        ViewPager pager = detail.findViewById(R.id.pageView);
        View image = pager.getChildAt(0).findViewById(R.id.photo_view);

        pinch(image, 200, 600);
        float zoomed = image.getScaleX();
        // Tripling the spread asks for a zoom near 3, below the cap of 5; the test demands only
        // more than 1.5.
        assertTrue(zoomed > 1.5f);
        pinch(image, 600, 200);
        // Pinching back must shrink the zoom, which still cannot drop below 1.
        assertTrue(image.getScaleX() < zoomed);
    }

    @Test
    public void saveAsksFirstThenWritesAJpegForTheMediaScanner() throws Exception {
        Onepagearring detail = openFirstLoveDesign();
        // The folder that the app saves into, under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), "Tatto Design");

        detail.findViewById(R.id.save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to save image?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the dismissed dialog posted before the folder is inspected.
        shadowOf(getMainLooper()).idle();
        assertTrue(!folder.exists() || folder.list().length == 0);

        detail.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Exactly one file, because the declined attempt wrote nothing.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(detail.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the media-scan request, and it must name the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Saved image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithNoFolderOrNoImageYetTellsItFailed() throws Exception {
        Onepagearring detail = openFirstLoveDesign();
        // A plain file where the folder should be: the JPEG can't be opened.
        new File(Environment.getExternalStorageDirectory(), "Tatto Design").createNewFile();
        detail.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Couldn't save image", ShadowToast.getTextOfLatestToast());

        // The design is still loading, or failed to load.
        detail.demoImage.setImageDrawable(null);
        // With no drawable there is no bitmap to save, and that must give the same failure toast
        // as the blocked folder.
        detail.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Two toasts in all, one for each failed attempt, and neither is a success toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Couldn't save image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersAPngOfTheShownDesign() throws Exception {
        Onepagearring detail = openFirstLoveDesign();
        detail.findViewById(R.id.share).performClick();

        // The share tap starts a chooser that wraps the ACTION_SEND intent, so the inner intent is
        // read from the chooser's extra.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Read as a filesystem path, which holds only because the shared stream is a file URI.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
    }

    @Test
    public void theBackBarClosesTheDetailAndTheGridScreens() throws Exception {
        Onepagearring detail = openFirstLoveDesign();
        // Each back bar finishes its own screen; the grid, which stays behind the detail screen,
        // is checked second.
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        grid.findViewById(R.id.back).performClick();
        assertTrue(grid.isFinishing());
    }
}
