/*
 * Declares the single hook the component uses to inject an INARFirebaseService.
 */
package ma.inar.app.service;

public interface INARFirebaseService_GeneratedInjector {
  void injectINARFirebaseService(INARFirebaseService iNARFirebaseService);
}
