/*
 * Validates a downloaded file through a background ValidationTask, which reports to the owning
 * session via onStepFinished.
 */
package com.talrolia.appguard.mobile.update;

import android.content.Intent;

import java.io.File;

public class ValidationStepImpl implements ValidationStep
{
  final UpdateSession owner;
  final File file;
  
  private ValidationTask task;

  public ValidationStepImpl(UpdateSession owner, File file)
  {
    this.owner = owner;
    this.file = file;
  }
  
  @Override
  public boolean start()
  {
    // start returns true at once and the result arrives later; a second start creates a new task,
    // and cancel reaches only the latest.
    task = new ValidationTask(this);
    task.execute();
    
    return true;
  }
  
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // we don't need any activity results
    return false;
  }
  
  @Override
  public ValidationState getState()
  {
    return ValidationState.VALIDATING;
  }
  
  @Override
  public void cancel(UpdateSession session)
  {
    // Before start there is no task and cancel does nothing; a cancelled task reports false
    // through onCancelled.
    if (task != null)
    {
      task.cancel(true);
    }
  }
}
