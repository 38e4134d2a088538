/*
 * A page that lives inside a host activity. It holds that activity and an argument bundle, finds
 * views through the activity, sizes its root view to the full screen, and hands back presses to
 * the host, which it treats as the page manager. setActivity must run before getContext,
 * findViewById, getPageManager or onCreateView, because each of them reads the activity field. The
 * lifecycle methods are empty hooks for subclasses to override.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弹窗页面
 */
public class DialogPage implements IPage {

    private Bundle args;
    private Activity activity;

    @Override
    public int createLayoutId() {
        // Subclasses that keep the default onCreateView must override this to return a real layout
        // resource id, because onCreateView inflates whatever this returns.
        return 0;
    }

    @Override
    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    public ViewGroup.LayoutParams getLayoutParams() {

        // The portrait and landscape branches both assign the full screen size, so a 1080x1920
        // portrait display gives 1080x1920. Any other orientation value keeps WRAP_CONTENT in both
        // directions.
        int orientation = getContext().getResources().getConfiguration().orientation;

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            w = screenWidth;
            h = screenHeight;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = screenWidth;
            h = screenHeight;
        }

        return new ViewGroup.LayoutParams(w, h);
    }

    @Override
    public Bundle getPageArgs() {
        return args;
    }

    @Override
    public IPageManager getPageManager() {
        // The host activity must implement IPageManager, as DialogPageActivity does; any other
        // host makes this cast throw ClassCastException.
        return (IPageManager) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

        getPageManager().backward();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    public View onCreateView() {
        // The view is inflated with no parent, so its size comes from getLayoutParams, which the
        // host passes to setContentView.
        return LayoutInflater.from(getContext()).inflate(createLayoutId(), null);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setPageArgs(Bundle args) {
        this.args = args;
    }
}
