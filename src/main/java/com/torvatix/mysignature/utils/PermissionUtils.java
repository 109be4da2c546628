package com.torvatix.mysignature.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity, which is also the
 * PermissionResultCallback that hears every outcome.
 */
public class PermissionUtils {
    private Activity activity;
    private PermissionResultCallback callback;
    private int requestCode;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
        this.callback = (PermissionResultCallback) activity;
    }

    /**
     * Reports PermissionGranted at once when all the permissions are held, and otherwise asks the
     * system for the missing ones. Where the system says that the request needs explaining, a
     * dialog shows the title and message first; cancelable says whether Back may dismiss it, which
     * refuses like Cancel.
     */
    public void check_permission(List<String> permissions, String title, String message, int requestCode, boolean cancelable) {
        this.requestCode = requestCode;
        final List<String> pending = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending.add(permission);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission);
            }
        }
        if (pending.isEmpty()) {
            this.callback.PermissionGranted(requestCode);
        } else if (explain) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        request(pending);
                    } else {
                        PermissionUtils.this.callback.PermissionDenied(PermissionUtils.this.requestCode);
                    }
                }
            };
            new AlertDialog.Builder(this.activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }).show();
        } else {
            request(pending);
        }
    }

    private void request(List<String> pending) {
        ActivityCompat.requestPermissions(this.activity, pending.toArray(new String[0]), this.requestCode);
    }

    /**
     * Sorts the system's answer into granted, partly granted, refused, and refused for good when
     * the system will not ask again. An interrupted request answers with no results, and counts as
     * none of these. Any instance can sort an answer, so one made for a recreated activity takes
     * the answer to the request of the one before.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        boolean askAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                askAgain |= ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissions[i]);
            }
        }
        if (granted.size() == permissions.length) {
            this.callback.PermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            this.callback.PartialPermissionGranted(requestCode, granted);
        } else if (askAgain) {
            this.callback.PermissionDenied(requestCode);
        } else {
            this.callback.NeverAskAgain(requestCode);
        }
    }
}
