/*
 * Complement of IgnoredFilter: matches packages that have no provider row or whose ignored flag is
 * zero.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;

class NotIgnoredFilter implements PackageFilter
{
  final ApplicationManager manager;

  NotIgnoredFilter(ApplicationManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public boolean matches(PackageInfo pkg)
  {
    return !manager.isIgnored(pkg.packageName);
  }
}
