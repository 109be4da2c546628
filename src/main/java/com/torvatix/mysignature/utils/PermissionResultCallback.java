/*
 * Reports, per request code, whether requested permissions were granted, partly granted, denied,
 * or permanently refused.
 */
package com.torvatix.mysignature.utils;

import java.util.List;

public interface PermissionResultCallback {
    void PermissionGranted(int request_code);
    void PartialPermissionGranted(int request_code, List<String> granted_permissions);
    void PermissionDenied(int request_code);
    void NeverAskAgain(int request_code);
}
