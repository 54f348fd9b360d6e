/*
 * Matches packages updated within seven days before the filter was built.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;

class RecentUpdateFilter implements PackageFilter
{
  private final long cutoffTime;
  
  public RecentUpdateFilter()
  {
    // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int.
    cutoffTime = System.currentTimeMillis() - (7 * 24 * 3600 * 1000);
  }
  
  @Override
  public boolean matches(PackageInfo pkg)
  {
    return pkg.lastUpdateTime >= cutoffTime;
  }
}
