/*
 * Watches package installs, removals and replacements, and changes under the apps provider URI,
 * for one AppListLoader that the receiver and observer reach through the loader field. register
 * creates a broadcast receiver and a content observer that also hears descendant URIs; unregister
 * removes whichever exist and clears them, so a second unregister does nothing. A second register
 * without unregister replaces the references to the first pair.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;

import com.talrolia.appguard.mobile.provider.AppsProvider;

class PackageChangeMonitor
{
  final AppListLoader loader;
  private final Context appContext;
  
  private BroadcastReceiver packageReceiver;
  private ContentObserver dataObserver;
  
  public PackageChangeMonitor(Context context, AppListLoader loader)
  {
    this.loader = loader;
    // Registration uses the application context, and unregister must use the same one.
    appContext = context.getApplicationContext();
  }
  
  public void register()
  {
    packageReceiver = new PackageReceiver(this);
    
    IntentFilter packageFilter = new IntentFilter();
    packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    // Package broadcasts carry "package:" data URIs, so the filter needs this scheme to match
    // them.
    packageFilter.addDataScheme("package");
    appContext.registerReceiver(packageReceiver, packageFilter);
    
    // new Handler() binds to the calling thread's Looper, so register must run on a thread that
    // has one; onChange is delivered there.
    Handler handler = new Handler();
    dataObserver = new ContentChangeObserver(this, handler);
    appContext.getContentResolver().registerContentObserver(
      AppsProvider.CONTENT_URI, true, dataObserver);
  }
  
  public void unregister()
  {
   if (packageReceiver != null)
   {
     appContext.unregisterReceiver(packageReceiver);
     packageReceiver = null;
   }
   
   if (dataObserver != null)
   {
     appContext.getContentResolver().unregisterContentObserver(dataObserver);
     dataObserver = null;
   }   
  }
}
