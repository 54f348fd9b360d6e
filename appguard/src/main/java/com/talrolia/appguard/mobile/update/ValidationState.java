/*
 * Stages an update session can be in; ValidationStepImpl always reports VALIDATING.
 */
package com.talrolia.appguard.mobile.update;

public enum ValidationState
{
  NONE,
  PENDING,
  CANCELLING,
  CANCELLED,
  REINSTALLING_UNINSTALL,
  REINSTALLING_FROM_MARKET,
  INLINING,
  REPLACING,
  REPLACING_UNINSTALL,
  REPLACING_INSTALL,
  UPDATE_CONFIG,
  FINISHED,
  ERROR,
  DOWNLOADING,
  VALIDATING;
}
