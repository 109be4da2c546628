/*
 * Shares a saved signature file as a JPEG through the system chooser, exposing it via a
 * FileProvider content URI.
 */
package com.torvatix.mysignature.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUtils {

    public static void shareSignature(Activity activity, String signaturePath) {

        Uri photoUri;

        // getUriForFile throws if the file lies outside the paths configured for this authority.
        photoUri = FileProvider.getUriForFile(activity, "com.torvatix.mysignature.provider",
                new File(signaturePath));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        sendIntent.setType("image/jpeg");
        // A null title leaves the chooser with its default heading.
        activity.startActivity(Intent.createChooser(sendIntent, null));
    }
}
