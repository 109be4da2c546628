/*
 * Shows one saved signature image, whose path arrives as the single_photo_path extra, and lets the
 * user share or delete it. As on the drawing screen, a menu tap stores the action in CLICK_TYPES
 * and runs the storage check. PermissionGranted then performs that action on the same path. The
 * screen finishes at once when the extra is missing, and after any delete attempt.
 */
package com.torvatix.mysignature.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvatix.mysignature.R;
import com.torvatix.mysignature.utils.PermissionResultCallback;
import com.torvatix.mysignature.utils.PermissionUtils;
import com.torvatix.mysignature.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SinglePhotoViewActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback {
    /**
     * Request code for this screen's storage check, distinct from the drawing screen's 4.
     */
    private static final int REQUEST_CODE = 6;
    /**
     * Pending action: 1 share, 2 delete; 0 when nothing is pending, which PermissionGranted
     * ignores.
     */
    private int CLICK_TYPES;
    private RelativeLayout parentView;
    private PermissionUtils permissionUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated while the system asks, as on a rotation, gets the answer and the
        // pending action of the one before.
        this.permissionUtils = new PermissionUtils(this);
        this.CLICK_TYPES = savedInstanceState == null ? 0 : savedInstanceState.getInt("click_types");
        setContentView(R.layout.activity_single_photo_view);
        this.parentView = findViewById(R.id.parentView);
        ImageView imageViewSingle = findViewById(R.id.imageViewSingle);
        // Without the path there is nothing to show or act on, so the screen closes; the return
        // stops the rest of onCreate from running after finish.
        if (getIntent() == null || !getIntent().hasExtra("single_photo_path")) {
            finish();
            return;
        }
        Drawable drawable = Drawable.createFromPath(getIntent().getStringExtra("single_photo_path"));
        // The decoded drawable is cast to BitmapDrawable so its bitmap can be sampled for the page
        // background.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Background follows the colour of the image's corner
        int pixel = bitmap.getPixel(1, 1);
        imageViewSingle.setImageDrawable(drawable);
        this.parentView.setBackgroundColor(pixel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("click_types", this.CLICK_TYPES);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_single_photo_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen and returns true to mark the event handled; share
        // and delete fall through to the superclass after starting the check.
        switch (item.getItemId()) {
            case R.id.action_share:
                this.CLICK_TYPES = 1;
                checkForPermission();
                break;
            case R.id.action_delete:
                this.CLICK_TYPES = 2;
                checkForPermission();
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilt on each tap, replacing the instance made in onCreate.
     */
    private void checkForPermission() {
        this.permissionUtils = new PermissionUtils(this);
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        this.permissionUtils.check_permission(permissions, getString(R.string.app_name), getString(R.string.storage_permission_info_message), REQUEST_CODE, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // No null check is needed, because onCreate creates permissionUtils before any result can
        // arrive.
        this.permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        switch (this.CLICK_TYPES) {
            case 1:
                ShareUtils.shareSignature(this, getIntent().getStringExtra("single_photo_path"));
                return;
            case 2:
                File file = new File(getIntent().getStringExtra("single_photo_path"));
                // File.delete returns false when the file could not be removed, for example when
                // it is already gone; the result only picks the toast text.
                if (file.delete()) {
                    Toast.makeText(this, "Signature deleted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Failed to delete signature", Toast.LENGTH_SHORT).show();
                }
                // The screen closes whether or not the delete succeeded, so it never keeps showing
                // an image whose file was removed.
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Only one permission is requested, so a partial grant, like a denial, leaves the screen as it
     * is.
     */
    @Override
    public void PartialPermissionGranted(int req_code, List<String> granted_permissions) {
    }

    @Override
    public void PermissionDenied(int req_code) {
    }

    @Override
    public void NeverAskAgain(int req_code) {
        Snackbar.make(findViewById(R.id.parentView), getString(R.string.storage_permission_info_message), Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction("ENABLE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + SinglePhotoViewActivity.this.getPackageName()));
                SinglePhotoViewActivity.this.startActivity(intent);
            }
        }).show();
    }

    /**
     * Runs on every resume, issuing a new ad request each time.
     */
    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }
}
