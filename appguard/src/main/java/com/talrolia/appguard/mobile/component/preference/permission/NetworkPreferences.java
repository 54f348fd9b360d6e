/*
 * Adds the internet rows to a permission group: a checkbox on the internet policy's disabled flag
 * and a host-list row, then passes the remaining permissions to the inherited builder. The
 * host-list row keeps an enable flag and a list of hosts in the same internet PolicyConfig. Its
 * title summarizes that state and is rebuilt when the enable flag, the disabled flag or the chosen
 * hosts change. When the row is enabled, a click opens a dialog of the hosts recorded for this
 * package in the hosts content provider, and confirming replaces the stored list with the ticked
 * hosts.
 */
package com.talrolia.appguard.mobile.component.preference.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.preference.CheckBoxPreference;
import com.talrolia.appguard.mobile.component.preference.PermissionPreference;
import com.talrolia.appguard.mobile.provider.HostsContract;
import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.policy.PolicyConfig;
import com.talrolia.appguard.monitor.policy.impl.internet.InternetPolicy;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NetworkPreferences extends PermissionPreferences {
    /**
     * Created in initPreferences before the internet row, because that row's listener refreshes
     * this row's title.
     */
    HostsPreference hostsPreference;

    public NetworkPreferences(String title, List permission, MonitorConfig config, Activity callingActivity) {
        super(title, permission, config, callingActivity);
    }

    @Override
    public void initPreferences(Set permissions) {
        if (hasPermission(android.Manifest.permission.INTERNET)) {
            hostsPreference = new HostsPreference(activity, getConfig(), packageName);
            preferences.add(new PermissionPreference(getConfig(), InternetPolicy.class, "disabled",
                    android.Manifest.permission.INTERNET) {
                @Override
                protected void onValueChanged(boolean newValue) {
                    // The disabled flag chooses blacklist or whitelist wording in the host row's
                    // title, so that title is rebuilt on every toggle.
                    hostsPreference.refreshTitle();
                }
            });
            preferences.add(hostsPreference);
            // Removed so the set handed to super.initPreferences no longer contains INTERNET.
            permissions.remove(android.Manifest.permission.INTERNET);
        }
        super.initPreferences(permissions);
    }

    /**
     * Checkbox preference that enables and configures the host list of the internet policy.
     */
    static class HostsPreference extends CheckBoxPreference {
        private final String packageName;
        private final Context context;

        public HostsPreference(Context context, MonitorConfig config, String packageName) {
            // Off by default: with no stored flag the box starts unchecked and the title uses the
            // disabled text.
            super("Hostlist", config, InternetPolicy.class, "hostlist_enabled", false);
            this.context = context;
            this.packageName = packageName;
            refreshTitle();
        }

        @Override
        public View getView(LayoutInflater inflater, int position, ViewGroup parent) {
            View view = super.getView(inflater, position, parent);
            final CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);

            // Installed regardless of the enabled state, replacing any row listener set by
            // CheckBoxPreference.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the flag is true, clicks open the host dialog instead of toggling. With
                    // no stored flag or false, the click toggles the box to checked, and the
                    // inherited listener stores true.
                    Boolean enabled = (Boolean) getValue(Boolean.class);
                    if (enabled != null && enabled)
                        buildDialog().show();
                    else
                        box.toggle();
                }
            });
            return view;
        }

        @Override
        protected void onValueChanged(boolean newValue) {
            refreshTitle();
        }

        /**
         * Builds the title from the list mode and the host count. For example, enabled with
         * disabled unset and two stored hosts gives the blacklist string followed by (2); with no
         * hosts, the R.string.empty text replaces the count.
         */
        final void refreshTitle() {
            PolicyConfig pc = getPolicyConfig();
            String title;
            if ((Boolean) getValue(Boolean.class, false)) {
                int size = ((List) pc.get("hosts", List.class, new LinkedList())).size();
                // A missing disabled flag counts as true and selects the blacklist wording.
                int titleId = ((Boolean) pc.get("disabled", Boolean.class, true))
                        ? R.string.permissions_configure_hosts_blacklist
                        : R.string.permissions_configure_hosts_whitelist;
                title = context.getString(titleId)
                        + " (" + ((size > 0) ? size : context.getString(R.string.empty)) + ")";
            } else {
                title = context.getString(R.string.permissions_configure_hosts_disabled);
            }
            setTitle(title);
        }

        final AlertDialog buildDialog() {
            PolicyConfig pc = getPolicyConfig();
            // Same default as refreshTitle: an unset disabled flag means blacklist mode.
            final boolean whitelistEnabled = !((Boolean) pc.get("disabled", Boolean.class, true));
            // Copied into a set so each cursor row's membership check is a hash lookup.
            final Set hosts = new HashSet();
            hosts.addAll((Collection) pc.get("hosts", List.class, new LinkedList()));

            // Selects the host column of rows whose app column equals this package; the cursor is
            // closed only after the dialog items have been copied out.
            Cursor cursor = context.getContentResolver().query(
                    HostsContract.CONTENT_URI,
                    new String[]{"host"},
                    "app = ?",
                    new String[]{packageName},
                    "app ASC");

            final int count = cursor.getCount();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(whitelistEnabled ? R.string.dialog_configure_hosts_title_whitelist
                    : R.string.dialog_configure_hosts_title_blacklist);
            if (count > 0) {
                final String dialogItems[] = new String[count];
                final boolean isChecked[] = new boolean[count];

                while (cursor.moveToNext()) {
                    // Both arrays are sized by getCount, so the cursor position indexes them
                    // directly.
                    int i = cursor.getPosition();
                    dialogItems[i] = cursor.getString(0);
                    isChecked[i] = hosts.contains(dialogItems[i]);
                }
                // Ticks only update the local array; nothing is stored until OK is pressed.
                builder.setMultiChoiceItems(dialogItems, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean checked) {
                        isChecked[which] = checked;
                    }
                });
                // The dialog cannot be cancelled and has only an OK button, so leaving it always
                // commits the current ticks.
                builder.setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List list = new LinkedList();
                                for (int i = 0; i < count; i++) {
                                    if (isChecked[i])
                                        list.add(dialogItems[i]);
                                }
                                // Replaces the whole stored list, so stored hosts the query no
                                // longer returns are dropped; for example, stored [x, y] with only
                                // x listed and still ticked saves [x].
                                getPolicyConfig().put("hosts", list);
                                refreshTitle();
                            }
                        });
            } else
                builder.setMessage(R.string.dialog_configure_hosts_noHosts).setPositiveButton(R.string.ok, null);

            cursor.close();
            return builder.create();
        }
    }
}
