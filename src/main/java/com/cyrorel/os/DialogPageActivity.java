/*
 * Hosts exactly one DialogPage per activity instance. onCreate reads a page class name and an
 * optional args bundle from the intent extras, creates the page by reflection and then passes
 * every lifecycle callback on to it. Navigation replaces the activity: forward finishes this one,
 * can push the current page onto a static stack shared by all instances, and starts the engine's
 * main activity class carrying the new page's extras. backward pops an entry and reopens that page
 * the same way. MyEngine.setMainActivityClass must be called before any navigation.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Stack;

public class DialogPageActivity extends Activity implements IPageManager {

    /**
     * These extra keys are shared by forward, backward and onCreate, so all three must use the
     * same names.
     */
    public static final String TAG_CLASS = "class";
    public static final String TAG_ARGS = "args";

    /**
     * The stack is static so history survives each finish-and-restart cycle. Each entry is a page
     * to return to.
     */
    private static Stack<DialogPageData> stack = new Stack<DialogPageData>();

    private DialogPage currentPage;
    private Class<?> pageClass;
    private Bundle args;

    @Override
    public void backward() {

        if (!stack.isEmpty()) {

            // This calls super.finish and not this.finish, because the overridden finish clears
            // the whole stack and would drop the history before the pop.
            super.finish();

            DialogPageData pageData = stack.pop();

            Intent intent = new Intent(this, MyEngine.getEngine().getMainActivityClass());
            intent.putExtra(TAG_CLASS, pageData.getPageClass().getName());
            intent.putExtra(TAG_ARGS, pageData.getArgs());
            startActivity(intent);
        } else {
            // With no history left, the default back handling runs and closes this activity.
            super.onBackPressed();
        }
    }

    @Override
    public void clearAllPageStack() {
        stack.clear();
    }

    @Override
    public void clearPageStack(int count) {
        // Pops at most count entries and stops once the stack is empty, so a count of 3 with 2
        // entries pops 2. A count of zero or less pops nothing.
        for (int i = count; i > 0; i--) {
            if (!stack.isEmpty()) {
                stack.pop();
            }
        }
    }

    @Override
    public void finish() {
        // Closing the activity through finish wipes all history, so nothing can be reopened with
        // backward afterwards.
        clearAllPageStack();
        super.finish();
    }

    @Override
    public void forward(Class<?> clazz) {

        forward(clazz, null, true);
    }

    @Override
    public void forward(Class<?> clazz, Bundle args) {

        forward(clazz, args, true);
    }

    @Override
    public void forward(Class<?> clazz, Bundle args, boolean addToStack) {

        // As in backward, this uses super.finish so the history is kept.
        super.finish();

        if (addToStack) {
            // Pushes the page shown now (the class and args set in onCreate), not clazz, so a
            // later backward reopens this page.
            stack.push(new DialogPageData(pageClass, this.args));
        }

        Intent intent = new Intent(this, MyEngine.getEngine().getMainActivityClass());
        intent.putExtra(TAG_CLASS, clazz.getName());
        intent.putExtra(TAG_ARGS, args);
        startActivity(intent);
    }

    @Override
    public void forward(Class<?> clazz, boolean addToStack) {

        forward(clazz, null, addToStack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Back presses go to the page and never to super. The default DialogPage implementation
        // calls backward.
        if (currentPage != null) {
            currentPage.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (currentPage != null) {
            currentPage.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a class extra the activity finishes and then throws.
        if (getIntent().getExtras() == null || !getIntent().hasExtra(TAG_CLASS)) {
            finish();
            throw new NullPointerException("class extra is null");
        }

        try {

            pageClass = Class.forName(getIntent().getStringExtra(TAG_CLASS));
            // The class must be a DialogPage with a public no-argument constructor. Any failure is
            // caught, the activity finishes (which also clears the stack), and currentPage stays
            // null, so none of the forwarding below runs.
            currentPage = (DialogPage) pageClass.newInstance();

            if (getIntent().hasExtra(TAG_ARGS)) {
                args = getIntent().getBundleExtra(TAG_ARGS);
                currentPage.setPageArgs(args);
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        if (currentPage != null) {

            // The activity is set first because onCreateView inflates with it. The content view is
            // set before the page's onCreate so that findViewById calls there find the inflated
            // views.
            currentPage.setActivity(this);
            setContentView(currentPage.onCreateView(), currentPage.getLayoutParams());
            currentPage.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (currentPage != null) {
            currentPage.onDestroy();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (currentPage != null) {
            currentPage.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (currentPage != null) {
            currentPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        if (currentPage != null) {
            currentPage.onRestart();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (currentPage != null) {
            currentPage.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (currentPage != null) {
            currentPage.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (currentPage != null) {
            currentPage.onStart();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        if (currentPage != null) {
            currentPage.onStop();
        }
    }
}
