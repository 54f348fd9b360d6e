package com.talrolia.appguard.mobile.component.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.update.UpdateSession;

import java.util.List;

/**
 * Shows an update session: the app's icon and title and the session's state.
 */
class UpdateItemAdapter extends ArrayAdapter<UpdateSession> {
    private final int layout;

    @SuppressWarnings("unchecked")
    UpdateItemAdapter(Context context, int layout, List sessions) {
        super(context, layout, sessions);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);

        UpdateSession session = getItem(position);
        ApplicationInfo info = session.getInstalledPackage().applicationInfo;
        PackageManager packageManager = getContext().getPackageManager();
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(packageManager));
        ((TextView) convertView.findViewById(R.id.app_title)).setText(info.loadLabel(packageManager));
        ((TextView) convertView.findViewById(R.id.app_subtitle)).setText(session.getState().name());
        return convertView;
    }
}
