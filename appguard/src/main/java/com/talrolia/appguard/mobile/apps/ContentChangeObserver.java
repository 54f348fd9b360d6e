package com.talrolia.appguard.mobile.apps;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Forwards every provider change to the loader via onContentChanged(), ignoring selfChange.
 */
class ContentChangeObserver extends ContentObserver
{
  final PackageChangeMonitor monitor;
  
  ContentChangeObserver(PackageChangeMonitor monitor, Handler handler)
  {
    super(handler);
    this.monitor = monitor;
  }

  @Override
  public void onChange(boolean selfChange)
  {
    monitor.loader.onContentChanged();
  }
}
