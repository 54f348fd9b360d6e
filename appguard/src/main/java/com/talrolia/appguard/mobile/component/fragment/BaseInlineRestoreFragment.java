/*
 * Base screen for one installed package named by a string argument, with an icon, a title, a
 * message line and ok and cancel buttons. onCreate reads the package name and restores the saved
 * step, and looks the package up with its signatures only at the INIT or FINISHED step. A missing
 * name or package is reported to the hosting activity as a failure. A subclass inflates its
 * layout, calls bindViews, then uses showStatus and disableButtons to drive the buttons;
 * retryAction and cancelAction are fields that subclasses set and showStatus may replace.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talrolia.appguard.mobile.R;

public class BaseInlineRestoreFragment extends SherlockFragment {

    protected Runnable retryAction;
    protected Runnable cancelAction;
    protected TextView messageText;
    protected String packageName;

    private Button okButton;
    private Button cancelButton;

    protected InlineState state;
    protected PackageManager packageManager;
    protected PackageInfo packageInfo;
    protected ApplicationInfo appInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the fragment and its fields survive the activity being recreated.
        setRetainInstance(true);

        Bundle extras = getArguments();
        packageName = extras.getString("com.talrolia.appguard.mobile.component.fragment.BaseInlineRestoreFragment.packageName");
        // Without a package name nothing can be shown, so the activity is told of failure and
        // onCreate returns early.
        if (packageName == null) {
            notifyActivity(false);
            return;
        }

        if (savedInstanceState != null) {
            // Restores the step name written by onSaveInstanceState; a fresh fragment starts at
            // INIT.
            state = InlineState.valueOf(savedInstanceState.getString("state"));
        } else {
            state = InlineState.INIT;
        }

        // Get package info.
        packageManager = getActivity().getPackageManager();
        // In other steps packageInfo and appInfo stay null, which bindViews handles by showing the
        // raw package name and no icon.
        if (state == InlineState.INIT || state == InlineState.FINISHED) {
            try {
                // GET_SIGNATURES fills packageInfo.signatures so a subclass can check the signing
                // certificates.
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                appInfo = packageInfo.applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {
                notifyActivity(false);
                return;
            }
        }
    }

    protected void bindViews(View root) {
        okButton = (Button) root.findViewById(R.id.ok_button);
        cancelButton = (Button) root.findViewById(R.id.cancel_button);
        messageText = (TextView) root.findViewById(R.id.msg_text);

        // These listeners hold until a success status replaces the ok listener.
        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        Drawable icon = null;
        if (appInfo != null) {
            icon = appInfo.loadIcon(packageManager);
            ImageView iconView = (ImageView) root.findViewById(R.id.app_icon);
            iconView.setImageDrawable(icon);
        }

        // Shows the app label when the info was loaded, otherwise the package name itself.
        CharSequence packageTitle = appInfo != null ? appInfo.loadLabel(packageManager): packageName;
        TextView titleText = (TextView) root.findViewById(R.id.app_title);
        titleText.setText(packageTitle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved by name so that valueOf can rebuild the enum in onCreate.
        outState.putString("state", state.name());
    }

    protected void disableButtons() {
        // Both buttons stay disabled until the next showStatus call.
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * The hosting activity must implement ResultCallback; it receives the outcome together with
     * the package name.
     */
    protected void notifyActivity(boolean success) {
        ((ResultCallback) getActivity()).onResult(success, packageName);
    }

    protected void showStatus(int type, int msgId) {
        // Passes null runnables, so an error status keeps the current retry and cancel actions.
        showStatus(type, msgId, null, null);
    }

    protected void showStatus(int type, int msgId, Runnable okRunnable) {
        showStatus(type, msgId, okRunnable, null);
    }

    /**
     * A type of 0 is info, 1 success, 2 warning and 3 error. Only on 1 does ok finish and cancel hide.
     * On 3, non-null runnables replace retryAction and cancelAction, and null keeps the previous
     * ones.
     */
    protected void showStatus(int type, int msgId, Runnable okRunnable, Runnable cancelRunnable) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(msgId);

        // Types 0 and 2 change only the icon; a value outside 0 to 3 changes neither the icon nor
        // the buttons.
        switch(type) {
            case 2:
                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_warn, 0, 0, 0);
                break;

            case 0:
                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_info, 0, 0, 0);
                break;

            case 1:
                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ok, 0, 0, 0);
                okButton.setText(R.string.ok);
                // From now on ok runs a FinishClickListener instead of its earlier listener, and
                // no path back is shown here.
                okButton.setOnClickListener(new FinishClickListener(this));
                cancelButton.setVisibility(View.GONE);
                break;

            case 3:
                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_error, 0, 0, 0);
                okButton.setText(R.string.retry);
                if (okRunnable != null) retryAction = okRunnable;
                if (cancelRunnable != null) cancelAction = cancelRunnable;
                break;
        }

        // Re enable buttons.
        okButton.setEnabled(true);
        // Runs for every type, undoing any earlier disableButtons.
        cancelButton.setEnabled(true);
    }
}
