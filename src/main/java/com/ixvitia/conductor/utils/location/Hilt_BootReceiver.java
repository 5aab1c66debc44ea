/*
 * Injects a BootReceiver's dependencies through ConductorApplication the first time it receives a
 * broadcast, and never again for that instance.
 */
package com.ixvitia.conductor.utils.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import com.ixvitia.conductor.ConductorApplication;

/**
 * A generated base class for BootReceiver, written by hand in Hilt's style: ConductorApplication is
 * the component that injects it.
 */
public abstract class Hilt_BootReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  /**
   * Subclasses must call super.onReceive so that injection runs.
   */
  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    // Double-checked lock: the volatile injected flag skips the lock once it is set, and the inner
    // check stops a second injection.
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((ConductorApplication) context.getApplicationContext()).inject((BootReceiver) this);
          injected = true;
        }
      }
    }
  }
}
