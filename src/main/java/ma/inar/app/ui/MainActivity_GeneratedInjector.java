/*
 * Declares the one method a component calls to inject a MainActivity's dependencies.
 */
package ma.inar.app.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
