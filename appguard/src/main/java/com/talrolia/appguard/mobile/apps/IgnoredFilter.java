/*
 * Matches packages whose provider row has a non-zero ignored flag; a package with no row never
 * matches.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;

class IgnoredFilter implements PackageFilter
{
  final ApplicationManager manager;

  IgnoredFilter(ApplicationManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public boolean matches(PackageInfo pkg)
  {
    return manager.isIgnored(pkg.packageName);
  }
}
