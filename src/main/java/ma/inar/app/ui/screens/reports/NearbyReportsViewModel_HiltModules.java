package ma.inar.app.ui.screens.reports;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NearbyReportsViewModel_HiltModules {
  private NearbyReportsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds NearbyReportsViewModel to a ViewModel map keyed by its class, so it can be looked up by
     * type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NearbyReportsViewModel.class)
    public abstract ViewModel binds(NearbyReportsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class key to a boolean map. Only the key's presence matters, since the value
     * is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NearbyReportsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
