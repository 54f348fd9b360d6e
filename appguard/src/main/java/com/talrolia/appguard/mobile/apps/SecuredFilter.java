/*
 * Matches packages marked secured in the apps provider; a package with no provider row does not
 * match.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;

/**
 * Packages under com.talrolia.appguard never match, even when marked secured.
 */
class SecuredFilter implements PackageFilter
{
  final ApplicationManager manager;
  
  SecuredFilter(ApplicationManager manager)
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

    return manager.isSecured(pkg.packageName);
  }
}
