/*
 * Lazily builds one ServiceComponentManager per service instance and casts its generated component
 * to the service's injector to fill the subclass's fields.
 */
package ma.inar.app.service;

import androidx.annotation.CallSuper;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of INARFirebaseService. The service is injected once, from the service component,
 * before its own onCreate runs.
 */
public abstract class Hilt_INARFirebaseService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  /**
   * Volatile together with the lock below gives double-checked creation, so concurrent calls to
   * componentManager() share one manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the injector runs, so if injection throws, a later inject() does not try again.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Protected so a subclass can supply its own manager; componentManager() calls it at most once.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((INARFirebaseService_GeneratedInjector) this.generatedComponent()).injectINARFirebaseService(UnsafeCasts.<INARFirebaseService>unsafeCast(this));
    }
  }
}
