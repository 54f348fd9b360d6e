/*
 * Lists installed packages and keeps per-package "secured" and "ignored" flags as rows in the apps
 * content provider. getApplications turns flag bits into a chain of PackageFilter objects, and
 * filterInstalled reads every installed application with its signatures, keeps those matching all
 * filters and sorts them by label. Most filters call back into isSecured or isIgnored, so each
 * filter check can cost one provider query per package. setSecured and setIgnored update an
 * existing row or insert a new one, as decided by exists(). One lazily created instance is shared
 * by all callers.
 */
package com.talrolia.appguard.mobile.apps;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.mobile.provider.AppsProvider;
import com.talrolia.appguard.mobile.storage.AppFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ApplicationManager 
{
  /**
   * Created once by getInstance and kept for the life of the process.
   */
  private static ApplicationManager instance = null;
  private final PackageManager packageManager;
  private ContentResolver resolver;
  
  /**
   * These four filters are built once and reused on every call; each holds this manager so it can
   * query the provider flags.
   */
  private PackageFilter unsecuredFilter = new UnsecuredFilter(this);
  private PackageFilter securedFilter = new SecuredFilter(this);
  private PackageFilter ignoredFilter = new IgnoredFilter(this);
  private PackageFilter notIgnoredFilter = new NotIgnoredFilter(this);
  
  /**
   * Returns true unless the package's XML file exists and reads a monitor version of 5 or more;
   * any exception while reading is logged and also gives true. Example: missing file gives true,
   * version 4 gives true, version 5 gives false.
   */
  public static boolean needsMonitorUpdate(PackageInfo pkg)
  {
    boolean needsUpdate = true;
    
    try
    {
      File xmlFile = AppFiles.xmlFile(pkg.packageName);
      
      if (xmlFile.exists())
      {
        MonitorConfig config = new MonitorConfig();
        config.read(xmlFile);
        
        needsUpdate = config.getMonitorVersion() < 5;
      }
    }
    catch (Exception e)
    {
      Log.w("ApplicationManager", "Unable to check for monitor update", e);
    }
    
    return needsUpdate;
  }
  
  /**
   * True for any package that SignatureVerifier does not list.
   */
  public static boolean isNotExcluded(PackageInfo pkg)
  {
    return !SignatureVerifier.isPackageListed(pkg);
  }

  /**
   * Synchronized so two first calls cannot create two instances; the application context is passed
   * on rather than the caller's context.
   */
  public static synchronized ApplicationManager getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new ApplicationManager(context.getApplicationContext());
    }
    
    return instance;
  }
  
  private ApplicationManager(Context context)
  {
    packageManager = context.getPackageManager();
    resolver = context.getContentResolver();
  }
  
  /**
   * Resets "secured" to 0 on every provider row (null selection), then sets it for each installed
   * package ExcludedFilter matches, inserting rows where none exist. Afterwards exactly the
   * matched packages are secured. The package list is built before the reset.
   */
  public void secureAll()
  {
    List<PackageInfo> apkList = filterInstalled(new ExcludedFilter(this));
   
    ContentValues values = new ContentValues();
    values.put("secured", 0);
    resolver.update(AppsProvider.CONTENT_URI, values, null, null);
    
    for (PackageInfo apk : apkList)
    {
      setSecured(apk.packageName, true);
    }
  }
  
  /**
   * Each set bit adds one filter that every returned package must pass. Example: flags 0x06 (4 |
   * 2) returns secured, not-ignored packages; flags 0 adds no filter and returns every installed
   * package; 4 and 8 together return an empty list, since a package cannot be secured and not
   * secured at once.
   */
  public List getApplications(ActivityManager activityManager, int flags)
  {
    List<PackageFilter> filters = new ArrayList<PackageFilter>();
    
    // each flag bit adds a filter that every returned package has to match
    if ((flags & 4) != 0) filters.add(securedFilter);
    if ((flags & 8) != 0) filters.add(unsecuredFilter);
    if ((flags & 1) != 0) filters.add(ignoredFilter);
    if ((flags & 2) != 0) filters.add(notIgnoredFilter);
    
    // Built anew on each call because both take a snapshot at construction: the current time, or
    // the running processes.
    if ((flags & 0x10) != 0) filters.add(new RecentUpdateFilter());
    if ((flags & 0x20) != 0) filters.add(new RunningFilter(activityManager));
    
    return filterInstalled(filters.toArray(new PackageFilter[filters.size()]));
  }
  
  /**
   * With no filters every package matches. A package that disappears between the two package
   * manager calls throws NameNotFoundException and is skipped.
   */
  private List filterInstalled(PackageFilter... filters)
  {
    List result = new LinkedList();
    
    for (ApplicationInfo app : packageManager.getInstalledApplications(0))
    {
      try
      {
        PackageInfo pkg = 
          packageManager.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES);
        if (pkg != null)
        {
          boolean matchesAll = true;
          
          for (PackageFilter filter : filters)
          {
            if (!filter.matches(pkg))
            {
              matchesAll = false;
              break;
            }
          }
          
          if (matchesAll)
          {
            result.add(pkg);
          }
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }
    }
    
    // Sorted by user-visible label, ignoring case, after all filtering.
    Collections.sort(result, new PackageLabelComparator(packageManager));
    
    return result;
  }  
  
  /**
   * True when the package manager knows the package name, false on NameNotFoundException.
   */
  public boolean isInstalled(String packageName)
  {
    try
    {
      packageManager.getApplicationInfo(packageName, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }
  
  public boolean matchesUnsecured(PackageInfo pkg)
  {
    return unsecuredFilter.matches(pkg);
  }
  
  /**
   * A package with no provider row counts as not secured; only the first matching row is read, and
   * any non-zero value means secured.
   */
  boolean isSecured(String packageName)
  {
    Cursor cursor = 
      resolver.query(
        AppsProvider.CONTENT_URI, new String[]{ "secured" }, 
        "package_name=?", new String[]{ packageName }, null);

    boolean secured = false;
    if (cursor.moveToFirst())
    {
      secured = cursor.getInt(0) != 0;
    }
    
    cursor.close();        
    return secured;
  }
  
  /**
   * Same lookup as isSecured on the "ignored" column: no row or a zero value gives false.
   */
  public boolean isIgnored(String packageName)
  {
    Cursor cursor = 
      resolver.query(
        AppsProvider.CONTENT_URI, new String[]{ "ignored" }, 
        "package_name=?", new String[]{ packageName }, null);

    boolean ignored = false;
    if (cursor.moveToFirst())
    {
      ignored = cursor.getInt(0) != 0;
    }
    
    cursor.close();        
    return ignored;
  }
  
  /**
   * With an existing row only the "ignored" column is changed; otherwise a new row is inserted
   * with just the package name and this flag.
   */
  public void setIgnored(String packageName, boolean ignored)
  {
    if (exists(packageName))
    {
      ContentValues values = new ContentValues();
      values.put("ignored", ignored ? 1 : 0);
      resolver.update(
        AppsProvider.CONTENT_URI, values, "package_name=?", 
        new String[]{ packageName });
    }
    else
    {
      ContentValues values = new ContentValues();
      values.put("package_name",  packageName);
      values.put("ignored", ignored ? 1 : 0);
      resolver.insert(AppsProvider.CONTENT_URI, values);
    }
  }
  
  /**
   * Same update-or-insert pattern as setIgnored, on the "secured" column.
   */
  public void setSecured(String packageName, boolean secured)
  {
    if (exists(packageName))
    {
      ContentValues values = new ContentValues();
      values.put("secured", secured ? 1 : 0);
      resolver.update(
        AppsProvider.CONTENT_URI, values, "package_name=?", 
        new String[]{ packageName });
    }
    else
    {
      ContentValues values = new ContentValues();
      values.put("package_name",  packageName);
      values.put("secured", secured ? 1 : 0);
      resolver.insert(AppsProvider.CONTENT_URI, values);
    }
  }
  
  /**
   * True when at least one provider row carries this package name.
   */
  private boolean exists(String packageName)
  {
    boolean result;
    
    Cursor cursor = 
      resolver.query(
        AppsProvider.CONTENT_URI, new String[]{ "_id" }, 
        "package_name=?", new String[]{ packageName }, null);
    
    result = cursor.moveToFirst();
    cursor.close();
    
    return result;
  }
}
