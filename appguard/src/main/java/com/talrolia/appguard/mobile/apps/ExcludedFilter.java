/*
 * Matches packages that SignatureVerifier reports as trusted; secureAll marks exactly these
 * packages secured.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;

class ExcludedFilter implements PackageFilter
{
  final ApplicationManager manager;

  ExcludedFilter(ApplicationManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public boolean matches(PackageInfo pkg)
  {
    return SignatureVerifier.isPackageTrusted(pkg);
  }
}
