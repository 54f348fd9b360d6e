/*
 * A single test on a PackageInfo; filterInstalled keeps a package only when every given filter
 * matches.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;

interface PackageFilter
{
  public boolean matches(PackageInfo pkg);
}
