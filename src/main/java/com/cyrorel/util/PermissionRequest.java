/*
 * Handles one runtime-permission request for an Activity. startRequest stores the permission, code
 * and callback, then either reports true at once when already granted, shows a rationale dialog
 * whose OK button makes the request, or requests directly. The Activity must forward its
 * permission results to onResponse, which matches the stored code and permission and reports the
 * grant. Each call overwrites the fields, so only the latest request is tracked.
 */
package com.cyrorel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class PermissionRequest {

    public interface Callback {
        void onCallback(boolean isGranted);
    }

    private Activity activity;
    private String permission;
    private int code;
    private Callback callback;

    public PermissionRequest(Activity activity){
        this.activity = activity;
    }

    /**
     * Results with another code are ignored; the callback fires once for each matching entry in
     * permissions.
     */
    public void onResponse(int code, String[] permissions, int[] grantResults) {
        if (this.code == code) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(permission)) {
                    if (callback != null) {
                        callback.onCallback(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        }
    }

    public void startRequest(final String permission, int code, final Callback callback) {
        this.permission = permission;
        this.code = code;
        this.callback = callback;
        if (PermissionUtil.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onCallback(true);
            }
        } else {
            if (PermissionUtil.shouldShowRequestPermissionRationale(activity, permission)) {
                // Dismissing the dialog without OK makes no request, so the callback is not
                // called.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setMessage(ResUtil.getString("cyrorel_permission_text"));
                builder.setPositiveButton(ResUtil.getString("cyrorel_permission_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the fields at click time, so a startRequest made before the click
                        // changes what is requested.
                        PermissionUtil.requestPermissions(activity, new String[]{PermissionRequest.this.permission}, PermissionRequest.this.code);
                    }
                });
                builder.show();
            } else {
                PermissionUtil.requestPermissions(activity, new String[]{this.permission}, this.code);
            }
        }
    }

}
