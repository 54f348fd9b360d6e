/*
 * One stage of an update session: started, given activity results, able to report its state and to
 * be cancelled.
 */
package com.talrolia.appguard.mobile.update;

import android.content.Intent;

public interface ValidationStep
{
  public boolean start();

  public boolean onActivityResult(int requestCode, int resultCode, Intent data);
    
  public ValidationState getState();
  
  public void cancel(UpdateSession session);
}
