/*
 * Exposes one method through which the component fills an INARApplication's injected members.
 */
package ma.inar.app;

public interface INARApplication_GeneratedInjector {
  void injectINARApplication(INARApplication iNARApplication);
}
