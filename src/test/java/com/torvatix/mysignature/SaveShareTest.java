/*
 * Saves and shares drawings from the drawing screen and walks the storage permission through each
 * outcome. Save work runs inline, and the main looper is idled after each action so that results
 * and Snackbars appear before the checks. answer plays the system's permission screen by sending
 * its result back to the activity, which then decides whether the pending action runs. A screen
 * recreated mid-request is used to show that the answer still reaches the new instance.
 * assertShared and answer are reused by the collection tests.
 */
package com.torvatix.mysignature;

import static com.torvatix.mysignature.HomeActivityTest.count;
import static com.torvatix.mysignature.HomeActivityTest.draw;
import static com.torvatix.mysignature.HomeActivityTest.home;
import static com.torvatix.mysignature.HomeActivityTest.idle;
import static com.torvatix.mysignature.HomeActivityTest.launch;
import static com.torvatix.mysignature.HomeActivityTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.torvatix.mysignature.activities.HomeActivity;
import com.torvatix.mysignature.activities.PhotoViewActivity;
import com.torvatix.mysignature.activities.SinglePhotoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;

/**
 * Save and share from the drawing screen, and the storage permission's outcomes.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /**
     * The one permission these tests grant, deny and answer.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Before
    public void runSavesInline() {
        // The executor runs each background task inline on the calling thread, so a save's file
        // exists by the time the menu click returns and idle has run.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private static File save(HomeActivity activity, int menuId) {
        // Granted first, so the menu action runs straight away with no prompt.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        draw(activity);
        shadowOf(activity).clickMenuItem(menuId);
        // Runs the work posted back to the main thread after the save, such as the scan broadcast
        // and the Snackbar.
        idle();
        File[] files = new File(Environment.getExternalStorageDirectory(), ".MySignature").listFiles();
        // Each test has its own storage, so exactly one file here means this save wrote it.
        assertEquals(1, files.length);
        return files[0];
    }

    /** The chooser carries ACTION_SEND with the provider's content:// URI of the file. */
    static void assertShared(Activity activity, File file) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.torvatix.mysignature.provider/signatures/" + file.getName(), uri.toString());
        // Opening the URI through the resolver proves the provider maps it to a decodable image.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    /** Answers the system's permission prompt as the system does, through the activity's result. */
    static void answer(ShadowActivity shadow, int result) {
        // Under Robolectric a permission request shows up as a started activity with this action,
        // so it must be taken from the queue first.
        Intent request = shadow.getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // The names and results extras are what the activity's result handling turns into
        // onRequestPermissionsResult.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        idle();
    }

    @Test
    public void saveWritesStrokesOnTheBackgroundAndViewOpensIt() throws Exception {
        HomeActivity activity = home();
        int background = pick(activity, R.id.ic_menu_background, 5);
        File file = save(activity, R.id.ic_menu_save);
        assertTrue(file.getName().matches("MySignature_.*\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Thin strokes leave most of the image as background. For a 100 by 100 image, more than
        // 5000 pixels must be near the chosen colour; the tolerance in count absorbs JPEG loss.
        assertTrue(count(bitmap, background) > bitmap.getWidth() * bitmap.getHeight() / 2);
        assertTrue(count(bitmap, Color.BLACK) > 0);
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.paint_saved), text.getText().toString());
        // The Snackbar's action opens the saved file in the single view.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePhotoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), view.getStringExtra("single_photo_path"));
    }

    @Test
    public void shareSendsTheProvidersUri() throws Exception {
        HomeActivity activity = home();
        assertShared(activity, save(activity, R.id.ic_menu_share));
        // Asked first, and the screen turns while the system asks: the new screen shares on the answer.
        ActivityController<? extends Activity> turned = launch();
        // Denying after the first share makes the next share ask the system.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        shadowOf(turned.get()).clickMenuItem(R.id.ic_menu_share);
        // The screen is recreated between the request and its answer.
        turned.recreate();
        answer(shadowOf(turned.get()), PackageManager.PERMISSION_GRANTED);
        // Two files: the first share's save, and the one the recreated screen made once the answer
        // came.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), ".MySignature").listFiles().length);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(turned.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionOutcomes() throws Exception {
        HomeActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        // Not held: the system is asked, and nothing runs until it answers.
        shadow.clickMenuItem(R.id.ic_menu_collection);
        // Only the request is recorded; the collection does not open until an answer arrives.
        assertEquals(4, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        // An interrupted request (no results), then refused once: nothing runs, and nothing is shown.
        activity.onRequestPermissionsResult(4, new String[0], new int[0]);
        // With the system willing to ask again, a refusal counts as denied rather than refused for
        // good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(shadow, PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
        // Asked again: the title and message explain the request first, and OK asks the system.
        shadow.clickMenuItem(R.id.ic_menu_collection);
        // Because the system now wants the request explained, a dialog appears instead of a
        // request.
        assertNull(shadow.getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.storage_permission_info_message), message.getText().toString());
        // OK sends the request to the system, which the answer below completes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Granted after the request: the pending action runs.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // All results granted, so the action held back since the first click now opens the
        // collection.
        answer(shadow, PackageManager.PERMISSION_GRANTED);
        assertEquals(PhotoViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Refused for good: the Snackbar's ENABLE opens this app's details in the settings.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        // Denied with no further asking allowed counts as refused for good, which shows the
        // Snackbar instead of doing nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        shadow.clickMenuItem(R.id.ic_menu_collection);
        answer(shadow, PackageManager.PERMISSION_DENIED);
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.storage_permission_info_message), text.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadow.getNextStartedActivity();
        // The settings screen is opened for this package's details, where the permission can be
        // turned on.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.torvatix.mysignature", settings.getDataString());
    }
}
