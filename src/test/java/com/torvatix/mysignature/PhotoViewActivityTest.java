/*
 * Covers the collection grid and the single-signature screen it opens. Signature files are written
 * straight into the folder the grid reads. The collection is opened from the drawing screen with
 * storage already granted, and its controller is kept so a test can pause and resume it to make
 * the grid read the folder again. tap builds the single view from the intent that the grid's click
 * started, and the share and delete checks run against that activity.
 */
package com.torvatix.mysignature;

import static com.torvatix.mysignature.HomeActivityTest.background;
import static com.torvatix.mysignature.HomeActivityTest.home;
import static com.torvatix.mysignature.SaveShareTest.STORAGE;
import static com.torvatix.mysignature.SaveShareTest.answer;
import static com.torvatix.mysignature.SaveShareTest.assertShared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvatix.mysignature.activities.HomeActivity;
import com.torvatix.mysignature.activities.PhotoViewActivity;
import com.torvatix.mysignature.activities.SinglePhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The collection opened from the drawing screen, and the single view opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    /**
     * Set by collection(); tests pause and resume it to rerun onResume's folder listing.
     */
    private ActivityController<PhotoViewActivity> photos;

    private static File signature(String name, int colour) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".MySignature");
        // mkdirs lets the first file of a test create the folder; later calls find it already
        // there.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so each pixel keeps the exact colour that the equality checks
            // compare with.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the collection from the drawing screen's menu, with storage granted. */
    private GridView collection() throws Exception {
        HomeActivity home = home();
        // Granting before the menu click lets the collection open at once instead of asking first.
        shadowOf(home.getApplication()).grantPermissions(STORAGE);
        shadowOf(home).clickMenuItem(R.id.ic_menu_collection);
        this.photos = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return this.photos.get().findViewById(R.id.gridView);
    }

    private SinglePhotoViewActivity tap(GridView grid, int position) {
        // A null view with the id equal to the position is enough, since the listener reads only
        // the position.
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(this.photos.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SinglePhotoViewActivity.class, intent).setup().get();
    }

    @Test
    public void collectionListsSavedSignaturesAndOpensTheTappedOne() throws Exception {
        GridView grid = collection();
        // Nothing has been saved yet, so the grid starts with no items.
        assertEquals(0, grid.getAdapter().getCount());
        signature("MySignature_1.png", Color.RED);
        File second = signature("MySignature_2.png", Color.BLUE);
        // Files added after opening appear only once onResume reads the folder again.
        this.photos.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second file in name order, since MySignature_1.png sorts before
        // MySignature_2.png.
        assertEquals(second.getAbsolutePath(), tap(grid, 1).getIntent().getStringExtra("single_photo_path"));
    }

    @Test
    public void singleViewShowsTheFileOnItsCornerColour() throws Exception {
        signature("MySignature_1.png", Color.GREEN);
        // The file exists before the collection opens, so the first onResume already lists it at
        // position 0.
        SinglePhotoViewActivity single = tap(collection(), 0);
        assertNotNull(((ImageView) single.findViewById(R.id.imageViewSingle)).getDrawable());
        // The file is green throughout, so its corner is green, and the screen behind the image
        // must take that colour.
        assertEquals(Color.GREEN, background(single.findViewById(R.id.parentView)));
    }

    @Test
    public void shareFromTheSingleView() throws Exception {
        File file = signature("MySignature_1.png", Color.GREEN);
        SinglePhotoViewActivity single = tap(collection(), 0);
        shadowOf(single).clickMenuItem(R.id.action_share);
        // Storage was granted when the collection opened, so this share runs without a prompt.
        assertShared(single, file);
        // Asked first, and the screen turns while the system asks: the new screen shares on the answer.
        shadowOf(single.getApplication()).denyPermissions(STORAGE);
        ActivityController<SinglePhotoViewActivity> turned = Robolectric.buildActivity(SinglePhotoViewActivity.class, single.getIntent()).setup();
        shadowOf(turned.get()).clickMenuItem(R.id.action_share);
        // Recreating replaces the activity while the request is open, so the answer below reaches
        // the new instance, which must still share.
        turned.recreate();
        answer(shadowOf(turned.get()), PackageManager.PERMISSION_GRANTED);
        assertShared(turned.get(), file);
    }

    @Test
    public void deleteFromTheSingleView() throws Exception {
        File file = signature("MySignature_1.png", Color.GREEN);
        signature("MySignature_2.png", Color.RED);
        GridView grid = collection();
        SinglePhotoViewActivity single = tap(grid, 0);
        shadowOf(single).clickMenuItem(R.id.action_delete);
        // Delete removes the file itself, tells the user, and closes the single view.
        assertFalse(file.exists());
        assertEquals("Signature deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(single.isFinishing());
        this.photos.pause().resume();
        // Once the collection resumes, only the other file is listed.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void singleViewWithoutAPathCloses() {
        // Started with no path extra, the single view finishes at once.
        assertTrue(Robolectric.buildActivity(SinglePhotoViewActivity.class).setup().get().isFinishing());
    }
}
