/*
 * Matches packages that belonged to a process running when the filter was built. One process can
 * host several packages, and all of them go into the set.
 */
package com.talrolia.appguard.mobile.apps;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

class RunningFilter implements PackageFilter
{
  private final Set runningPackages = new HashSet();
  
  public RunningFilter(ActivityManager activityManager)
  {
    for (ActivityManager.RunningAppProcessInfo process : 
      activityManager.getRunningAppProcesses())
    {
      // Processes with no package list are skipped.
      if (process.pkgList != null)
      {
        for (String packageName : process.pkgList)
        {
          runningPackages.add(packageName);          
        }
      }
    }
  }
  
  @Override
  public boolean matches(PackageInfo pkg)
  {
    return runningPackages.contains(pkg.packageName);
  }
}
