package com.talrolia.appguard.mobile.apps;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Loader for the installed-apps list. Which apps are listed depends on the flag bits passed to
 * ApplicationManager.getApplications.
 */
public class AppListLoader extends android.support.v4.content.AsyncTaskLoader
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
  public Object loadInBackground()
  {
    return queryApps();
  }
  
  public List queryApps()
  {
    Context context = getContext();
    
    ActivityManager activityManager = 
      (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    ApplicationManager manager = ApplicationManager.getInstance(context);
    
    return manager.getApplications(activityManager, flags);
  }
  
  @Override
  public void deliverResult(Object result)
  {
    deliverApps((List)result);
  }
  
  /**
   * The list is stored only when isReset() is false. It is passed on only when isStarted() is
   * true, but still kept for the next onStartLoading().
   */
  public void deliverApps(List apps)
  {
    if (!isReset())
    {
      this.apps = apps;
      
      if (isStarted())
      {
        super.deliverResult(apps);
      }
    }
  }
  
  /**
   * Hands out any stored list first, then starts a new query only when takeContentChanged() is
   * true or nothing is stored yet.
   */
  @Override
  protected void onStartLoading()
  {
    if (apps != null)
    {
      deliverApps(apps);
    }
    
    // Registers the observer once per start. onReset() unregisters it.
    if (observer == null)
    {
      observer = new PackageChangeMonitor(getContext(), this);
      observer.register();
    }
    
    if (takeContentChanged() || apps == null)
    {
      forceLoad();
    }
  }
  
  @Override
  protected void onStopLoading()
  {
    cancelLoad();
  }
  
  /**
   * Clears the stored list and observer, so the next onStartLoading() queries and registers again.
   */
  @Override
  protected void onReset()
  {
    onStopLoading();
    
    apps = null;
    
    if (observer != null)
    {
      observer.unregister();
      observer = null;
    }
  }
}
