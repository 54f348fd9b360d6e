/*
 * Checks on a background thread that a downloaded package file has the same package name and the
 * same first signing certificate as the running app. The result goes to the step's owning session
 * on the main thread through onStepFinished. A cancelled task reports false from onCancelled, in
 * place of onPostExecute.
 */
package com.talrolia.appguard.mobile.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

class ValidationTask extends AsyncTask<Void, Void, Boolean>
{
  final ValidationStepImpl step;
    
  ValidationTask(ValidationStepImpl step)
  {
    this.step = step;
  }
  
  @Override
  protected Boolean doInBackground(Void... params)
  {
    return validate(params);
  }
  
  protected Boolean validate(Void... params)
  {
    try
    {
      Context actContext = step.owner.getContext();
      
      // without a context the downloaded package cannot be validated
      if (actContext == null)
      {
        return false;
      }
      
      PackageManager pm = actContext.getPackageManager();
      // The running app's own package, read with signatures, is the reference; it must exist, so
      // NameNotFoundException is rethrown as IllegalStateException.
      PackageInfo currentPackage = 
        pm.getPackageInfo(actContext.getPackageName(), PackageManager.GET_SIGNATURES);
      PackageInfo packageInfo = 
        pm.getPackageArchiveInfo(step.file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      
      // the file could not be parsed as a package
      if (packageInfo == null)
      {
        return false;
      }
      
      // Example: a file whose package name differs from the app's fails here before any signature
      // check.
      if (!packageInfo.packageName.equals(currentPackage.packageName))
      {
        Log.w("ValidationStep", "Invalid package name.");
        return false;
      }
      
      // Only the first signature on each side is compared.
      if (!packageInfo.signatures[0].equals(currentPackage.signatures[0]))
      {
        Log.w("ValidationStep", "Invalid signature.");
        return false;
      }
      
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      throw new IllegalStateException(e);
    }
  }
  
  @Override
  protected void onPostExecute(Boolean result)
  {
    deliverResult(result);
  }
  
  protected void deliverResult(Boolean result)
  {
    // onPostExecute runs on the main thread, so the session receives the result there.
    step.owner.onStepFinished(result);
  }
  
  @Override
  protected void onCancelled()
  {
    step.owner.onStepFinished(false);
  }
}
