/*
 * Lets the user draw a signature, pick pen and background colours, and save, share or browse saved
 * signatures. A menu tap records the wanted action in CLICK_TYPES (and isShare) and then requests
 * storage write access. PermissionGranted reads that field and either composes and saves the
 * drawing or opens the collection screen. Colours live in a private SharedPreferences file and are
 * read back on every create. colorSelection tells onColorSelected which colour a picker result
 * belongs to. SaveTask writes the JPEG off the UI thread, then shows a Snackbar or hands the file
 * to ShareUtils.
 */
package com.torvatix.mysignature.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvatix.mysignature.R;
import com.torvatix.mysignature.utils.PermissionResultCallback;
import com.torvatix.mysignature.utils.PermissionUtils;
import com.torvatix.mysignature.utils.ShareUtils;
import com.torvatix.mysignature.utils.Utils;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.williamww.silkysignature.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback, ColorPickerDialogListener {
    private static final int DEFAULT_SIGNATURE_SIZE = 30;
    /**
     * Request code handed to PermissionUtils for this screen's storage check.
     */
    private static final int REQUEST_CODE = 4;
    /**
     * Pending menu action: 1 save, 2 share, 3 open the collection. It is set just before
     * checkForPermission and read in PermissionGranted, so the action runs only once write access
     * is confirmed; 0 means none.
     */
    private int CLICK_TYPES;
    /**
     * Copied into each SaveTask when it is created, where it decides whether the saved file is
     * shared or announced with a Snackbar.
     */
    private boolean isShare;
    private RelativeLayout parentView;
    private PermissionUtils permissionUtils;
    private SignaturePad signaturePad;
    /**
     * Which colour the open picker edits: 1 pen, 2 background. It is set before the dialog shows,
     * and 0 makes onColorSelected ignore the result.
     */
    private int colorSelection = 0;
    private String KEY_SP_TITLE = "SP_MY_SIGNATURE";
    private String KEY_PEN_COLOR = "selected_pen_color";
    private String KEY_BACKGROUND_COLOR = "selected_background_color";
    private String KEY_PEN_SIZE = "selecte_pen_size";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated while the system asks, as on a rotation, gets the answer and the
        // pending action of the one before.
        if (savedInstanceState != null) {
            this.permissionUtils = new PermissionUtils(this);
            this.CLICK_TYPES = savedInstanceState.getInt("click_types");
            this.isShare = savedInstanceState.getBoolean("is_share");
        }
        getWindow().setBackgroundDrawable(Utils.createCheckerBoard(getResources(), 16));
        setContentView(R.layout.activity_play);
        this.parentView = findViewById(R.id.parentView);
        this.signaturePad = findViewById(R.id.drawing_view);
        // Pen and background colours come back from preferences, so choices survive a restart;
        // with nothing stored they are black and white.
        this.signaturePad.setPenColor(getPenColor());
        updateBackgroundColor();
    }

    /**
     * The pad and its container get the same stored colour, which is also the colour
     * PermissionGranted paints under the strokes when saving.
     */
    private void updateBackgroundColor() {
        this.signaturePad.setBackgroundColor(getBackgroundColor());
        this.parentView.setBackgroundColor(getBackgroundColor());
    }

    /**
     * A new PermissionUtils is built on every menu action; the PermissionResultCallback methods of
     * this class then act on the action stored in CLICK_TYPES.
     */
    private void checkForPermission() {
        this.permissionUtils = new PermissionUtils(this);
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        this.permissionUtils.check_permission(permissions, getString(R.string.app_name), getString(R.string.storage_permission_info_message), REQUEST_CODE, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionUtils exists only after a menu action has called checkForPermission, or in a
        // recreated screen, so a result that arrives earlier is dropped.
        if (this.permissionUtils != null) {
            this.permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void PermissionGranted(int request_code) {
        // Save and share run the same code; only isShare, captured by SaveTask, tells them apart.
        // Any other value, such as 0 when no action is pending, does nothing.
        switch (this.CLICK_TYPES) {
            case 1:
            case 2:
                // The pad yields the strokes on a transparent ground. Drawing them over a
                // same-size bitmap filled with the stored background colour gives an opaque image,
                // since JPEG keeps no alpha. For example, an untouched pixel on a white background
                // comes out white.
                Bitmap originalBitmap = this.signaturePad.getTransparentSignatureBitmap();
                Bitmap bgBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bgBitmap);
                canvas.drawColor(getBackgroundColor());
                canvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                new SaveTask(this.isShare).execute(bgBitmap);
                return;
            case 3:
                startActivity(new Intent(this, PhotoViewActivity.class));
                return;
            default:
                return;
        }
    }

    /**
     * A plain denial does nothing; the pending action stays in CLICK_TYPES until the next menu tap
     * overwrites it.
     */
    @Override
    public void PermissionDenied(int req_code) {
    }

    @Override
    public void NeverAskAgain(int req_code) {
        // The system prompt will not appear again, so the action opens this app's details page in
        // Settings. An indefinite Snackbar stays until it is dismissed.
        Snackbar.make(findViewById(R.id.parentView), getString(R.string.storage_permission_info_message), Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction("ENABLE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + HomeActivity.this.getPackageName()));
                HomeActivity.this.startActivity(intent);
            }
        }).show();
    }

    @Override
    public void PartialPermissionGranted(int req_code, List<String> granted_permissions) {
    }

    /**
     * apply writes to disk asynchronously, but getPenColor sees the new value at once through the
     * in-memory preferences.
     */
    private void setPenColor(int penColor) {
        SharedPreferences pref = getSharedPreferences(this.KEY_SP_TITLE, MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(this.KEY_PEN_COLOR, penColor);
        edit.apply();
    }

    private int getPenColor() {
        SharedPreferences pref = getSharedPreferences(this.KEY_SP_TITLE, MODE_PRIVATE);
        return pref.getInt(this.KEY_PEN_COLOR, Color.BLACK);
    }

    private void setBackgroundColor(int background) {
        SharedPreferences pref = getSharedPreferences(this.KEY_SP_TITLE, MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(this.KEY_BACKGROUND_COLOR, background);
        edit.apply();
    }

    /**
     * Read both when colouring the views and when composing the saved image, so the saved file
     * matches the screen.
     */
    private int getBackgroundColor() {
        SharedPreferences pref = getSharedPreferences(this.KEY_SP_TITLE, MODE_PRIVATE);
        return pref.getInt(this.KEY_BACKGROUND_COLOR, Color.WHITE);
    }

    /**
     * Called from onResume, so every return to this screen issues a fresh request for the banner
     * in the layout.
     */
    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The keys must match the ones onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("click_types", this.CLICK_TYPES);
        outState.putBoolean("is_share", this.isShare);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Colour items open a picker whose result reaches onColorSelected; save, share and
        // collection record the action and go through the permission check. Every branch then
        // falls through to the superclass call.
        switch (item.getItemId()) {
            case R.id.action_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.ic_menu_background:
                this.colorSelection = 2;
                ColorPickerDialog.newBuilder().setColor(getBackgroundColor()).setDialogTitle(R.string.empty).show(this);
                break;
            case R.id.ic_menu_brush:
                this.colorSelection = 1;
                ColorPickerDialog.newBuilder().setColor(getPenColor()).setDialogTitle(R.string.empty).show(this);
                break;
            case R.id.ic_menu_clear:
                this.signaturePad.clear();
                break;
            case R.id.ic_menu_collection:
                this.CLICK_TYPES = 3;
                checkForPermission();
                break;
            case R.id.ic_menu_save:
                this.CLICK_TYPES = 1;
                this.isShare = false;
                checkForPermission();
                break;
            case R.id.ic_menu_share:
                this.CLICK_TYPES = 2;
                this.isShare = true;
                checkForPermission();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which does the
     * file work; the progress dialog opened first is dismissed last.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, File> {
        /**
         * Fixed at construction, so a later menu tap that changes the activity's isShare cannot
         * affect a save already running.
         */
        private boolean isShare;
        private ProgressDialog mProgressDialog;

        public SaveTask(boolean isShare) {
            this.isShare = isShare;
        }

        @Override
        protected void onPreExecute() {
            this.mProgressDialog = new ProgressDialog(HomeActivity.this);
            this.mProgressDialog.setMessage(HomeActivity.this.getString(R.string.saving));
            this.mProgressDialog.setIndeterminate(true);
            this.mProgressDialog.show();
        }

        @SuppressLint({"SimpleDateFormat"})
        @Override
        protected File doInBackground(Bitmap... params) {
            // The directory's name starts with a dot, and it sits under the external storage root;
            // it is created on first save.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/.MySignature");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Quoted text is literal, so the name is MySignature_, the date as year-month-day, an
            // underscore, the time with hyphens, a dot, the milliseconds, then .jpg. S prints the
            // milliseconds with as few digits as needed.
            File path = new File(dir.toString(), new SimpleDateFormat("'MySignature_'yyyy-MM-dd_HH-mm-ss.S'.jpg'").format(new Date()));
            FileOutputStream fos = null;
            try {
                try {
                    fos = new FileOutputStream(path);
                    // Quality 100 is the highest JPEG setting; a false return from compress marks
                    // the save as failed by nulling path.
                    if (params[0].compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        // Let the media scanner pick up the new file
                        HomeActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(path)));
                    } else {
                        path = null;
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                path = null;
            }
            // Keeps the progress dialog up for at least a second after the write; an interruption
            // just ends the wait early.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            return path;
        }

        @Override
        protected void onPostExecute(final File result) {
            this.mProgressDialog.dismiss();
            // A null result means the save failed and nothing is shown. The View action passes the
            // path under the extra key that SinglePhotoViewActivity requires.
            if (result != null) {
                if (this.isShare) {
                    ShareUtils.shareSignature(HomeActivity.this, result.getAbsolutePath());
                } else {
                    Snackbar.make(HomeActivity.this.findViewById(R.id.parentView), HomeActivity.this.getString(R.string.paint_saved), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction(R.string.view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeActivity.this.startActivity(new Intent(HomeActivity.this, SinglePhotoViewActivity.class).putExtra("single_photo_path", result.getAbsolutePath()));
                        }
                    }).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // dialogId is not used; colorSelection picks the target. Each branch persists the colour
        // first, then applies it to the views.
        switch (this.colorSelection) {
            case 1:
                setPenColor(color);
                this.signaturePad.setPenColor(color);
                return;
            case 2:
                setBackgroundColor(color);
                updateBackgroundColor();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }
}
