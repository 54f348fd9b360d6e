/*
 * Orders packages by user-visible label, ignoring case, loading both labels from the package
 * manager on every comparison. Collections.sort is stable, so packages with equal labels keep
 * their installed-list order.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public class PackageLabelComparator implements Comparator
{
  final PackageManager packageManager;
  
  public PackageLabelComparator(PackageManager packageManager) 
  {
    this.packageManager = packageManager;
  }
  
  @Override
  public int compare(Object arg0, Object arg1) 
  {
    return compareLabels((PackageInfo)arg0, (PackageInfo)arg1);
  }
  
  public int compareLabels(PackageInfo p1, PackageInfo p2)
  {
    return 
      p1.applicationInfo.loadLabel(packageManager).toString().compareToIgnoreCase(
        p2.applicationInfo.loadLabel(packageManager).toString());
  }
}
