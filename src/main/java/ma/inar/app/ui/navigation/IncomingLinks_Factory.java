/*
 * Builds IncomingLinks objects from an AuthSession provider: get resolves the session and passes
 * it to newInstance, which calls the constructor, so each get call yields a new IncomingLinks.
 */
package ma.inar.app.ui.navigation;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.auth.AuthSession;

public final class IncomingLinks_Factory implements Factory<IncomingLinks> {
  private final Provider<AuthSession> sessionProvider;

  public IncomingLinks_Factory(Provider<AuthSession> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public IncomingLinks get() {
    return newInstance(sessionProvider.get());
  }

  /**
   * Only stores the provider; no AuthSession is requested until get runs.
   */
  public static IncomingLinks_Factory create(Provider<AuthSession> sessionProvider) {
    return new IncomingLinks_Factory(sessionProvider);
  }

  public static IncomingLinks newInstance(AuthSession session) {
    return new IncomingLinks(session);
  }
}
