package com.talrolia.appguard.mobile.update;

import android.content.Context;
import android.content.Intent;

/**
 * Interface to abstract the activity that hosts the steps of an update.
 */
public interface TaskHost 
{
  public Context getContext();

  public void finish();

  public void showMessage(int progress, int max, String unit);

  /**
   * The requestCode lets the caller match the later activity result to this request.
   */
  public void startActivityForResult(Intent intent, int requestCode);
}
