/*
 * Drives the drawing screen under Robolectric through its menu items and touch events, and checks
 * what the pad and its background show afterwards. The static helpers launch the app as its
 * launcher would, draw a fixed stroke, count pixels near a colour and pick from the colour dialog.
 * The other test classes import these helpers. Calling home() twice in one test builds a second
 * activity, and that is how the tests check that a colour outlives the screen it was chosen on.
 */
package com.torvatix.mysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvatix.mysignature.activities.HomeActivity;
import com.torvatix.mysignature.activities.PrivacyPolicyActivity;
import com.williamww.silkysignature.views.SignaturePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The drawing screen's jobs; the helpers here serve the other tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Starts the manifest's launcher activity, as a phone's launcher does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // Each test has a storage folder of its own, and FileProvider keeps the roots it saw first.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it must be made accessible and is read with a
        // null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than a fixed name, so the test
        // follows whatever the launcher starts.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the activity visible, so menus and views are
        // ready to use.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static HomeActivity home() throws Exception {
        // Assumes the launcher activity is HomeActivity; any other class fails this cast.
        return (HomeActivity) launch().get();
    }

    static SignaturePad pad(Activity activity) {
        return activity.findViewById(R.id.drawing_view);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as dialog shows and posted results, that
        // would otherwise wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void draw(Activity activity) {
        View pad = pad(activity);
        // One stroke: down at (20, 20), ten moves that step 20 right and 12 down each up to (220,
        // 140), then up at (220, 140) at time 220.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 20 + i * 20, 20 + i * 12, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, 220, 140, 0));
    }

    /** Counts the pixels within a small distance of the colour, so that JPEG files count too. */
    static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // Only fully opaque pixels count, so the clear parts of a transparent bitmap never
                // match. The distance is the sum of the channel gaps. For example, a pixel of (3,
                // 2, 5) is 10 from black and counts, while (20, 10, 5) is 35 and does not.
                if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 30) {
                    n++;
                }
            }
        }
        return n;
    }

    static int background(View view) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Opens the picker from the menu item, taps a preset and confirms: returns the colour reported. */
    static int pick(Activity activity, int menuId, int preset) {
        shadowOf(activity).clickMenuItem(menuId);
        idle();
        // The colour dialog is found through its fragment's tag; the menu click alone leaves it
        // unshown until idle runs.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("color-picker-dialog")).getDialog();
        assertTrue(dialog.isShowing());
        GridView palette = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        // The panel comes from the adapter's getView for that preset, so its click runs the
        // adapter's own selection without the grid laying it out.
        palette.getAdapter().getView(preset, null, palette).findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The returned colour is the palette entry at that index, which the callers then compare
        // against the screen.
        return (Integer) palette.getAdapter().getItem(preset);
    }

    @Test
    public void launchShowsStoredColours() throws Exception {
        HomeActivity activity = home();
        // With no colour chosen yet, both the pad and the screen behind it are white.
        assertEquals(Color.WHITE, background(pad(activity)));
        assertEquals(Color.WHITE, background(activity.findViewById(R.id.parentView)));
    }

    @Test
    public void drawLeavesStrokes() throws Exception {
        HomeActivity activity = home();
        assertTrue(pad(activity).isEmpty());
        draw(activity);
        // The stroke covers many pixels, so more than 50 near-black ones show the default pen drew
        // it.
        assertTrue(count(pad(activity).getTransparentSignatureBitmap(), Color.BLACK) > 50);
    }

    @Test
    public void penColourIsAppliedAndKept() throws Exception {
        HomeActivity activity = home();
        int colour = pick(activity, R.id.ic_menu_brush, 3);
        draw(activity);
        assertTrue(count(pad(activity).getTransparentSignatureBitmap(), colour) > 0);
        // A new activity shows that the chosen pen colour is kept beyond the screen it was picked
        // on.
        HomeActivity again = home();
        draw(again);
        assertTrue(count(pad(again).getTransparentSignatureBitmap(), colour) > 0);
    }

    @Test
    public void backgroundColourIsAppliedAndKept() throws Exception {
        HomeActivity activity = home();
        int colour = pick(activity, R.id.ic_menu_background, 5);
        // The background colour goes to the pad and to the view behind it alike.
        assertEquals(colour, background(pad(activity)));
        assertEquals(colour, background(activity.findViewById(R.id.parentView)));
        HomeActivity again = home();
        assertEquals(colour, background(pad(again)));
        assertEquals(colour, background(again.findViewById(R.id.parentView)));
    }

    @Test
    public void clearEmptiesThePad() throws Exception {
        HomeActivity activity = home();
        draw(activity);
        shadowOf(activity).clickMenuItem(R.id.ic_menu_clear);
        assertTrue(pad(activity).isEmpty());
    }

    @Test
    public void privacyPolicyOpensFromTheMenu() throws Exception {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_privacy_policy);
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Expects the layout to be a ScrollView whose first child is the text view.
        ScrollView scroll = (ScrollView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
