package com.talrolia.appguard.mobile.apps;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Loader for the installed-apps list. Which apps are listed depends on the flag bits passed to
 * ApplicationManager.getApplications.
 */
public class AppListLoader extends android.support.v4.a.a
{
  private final int flags;
  
  private PackageChangeMonitor observer;
  private List apps;
  
  public AppListLoader(Context context, int flags)
  {
    super(context);
    this.flags = flags;
  }
  
  @Override
  public Object d()
  {
    return queryApps();
  }
  
  public List queryApps()
  {
    Context context = f();
    
    ActivityManager activityManager = 
      (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    ApplicationManager manager = ApplicationManager.getInstance(context);
    
    return manager.getApplications(activityManager, flags);
  }
  
  @Override
  public void b(Object result)
  {
    deliverApps((List)result);
  }
  
  /**
   * The list is stored only when i() is false. It is passed on only when g() is true, but still
   * kept for the next k().
   */
  public void deliverApps(List apps)
  {
    if (!i())
    {
      this.apps = apps;
      
      if (g())
      {
        super.b(apps);
      }
    }
  }
  
  /**
   * Hands out any stored list first, then starts a new query only when s() is true or nothing is
   * stored yet.
   */
  @Override
  protected void k()
  {
    if (apps != null)
    {
      deliverApps(apps);
    }
    
    // Registers the observer once per start. r() unregisters it.
    if (observer == null)
    {
      observer = new PackageChangeMonitor(f(), this);
      observer.register();
    }
    
    if (s() || apps == null)
    {
      l();
    }
  }
  
  @Override
  protected void n()
  {
    b();
  }
  
  /**
   * Clears the stored list and observer, so the next k() queries and registers again.
   */
  @Override
  protected void r()
  {
    n();
    
    apps = null;
    
    if (observer != null)
    {
      observer.unregister();
      observer = null;
    }
  }
}
