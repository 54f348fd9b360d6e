/*
 * Checks run cheapest first: the name prefix, then the system flags, and only then a provider
 * query, so system packages never cost a query.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * Matches user-installed packages that are not yet secured. Packages under com.talrolia.appguard never
 * match.
 */
class UnsecuredFilter implements PackageFilter
{
  final ApplicationManager manager;
  
  UnsecuredFilter(ApplicationManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public boolean matches(PackageInfo pkg)
  {
    if (pkg.packageName.startsWith("com.talrolia.appguard"))
    {
      return false;
    }

    ApplicationInfo app = pkg.applicationInfo;
    // Updated system apps are excluded too, so a preinstalled app that received an update still
    // does not match.
    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || 
        (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
    {
      return false;
    }
    
    if (manager.isSecured(pkg.packageName))
    {
      return false;
    }

    return true;
  }
}
