package com.talrolia.appguard.mobile.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every package broadcast to the loader, as ContentChangeObserver does for provider
 * changes.
 */
class PackageReceiver extends BroadcastReceiver
{
  final PackageChangeMonitor monitor;

  PackageReceiver(PackageChangeMonitor monitor)
  {
    this.monitor = monitor;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    monitor.loader.onContentChanged();
  }
}
