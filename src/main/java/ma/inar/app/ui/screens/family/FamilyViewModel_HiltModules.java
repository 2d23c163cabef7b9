package ma.inar.app.ui.screens.family;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyViewModel_HiltModules {
  private FamilyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers FamilyViewModel in the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FamilyViewModel.class)
    public abstract ViewModel binds(FamilyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marker entry: presence in the key map is what counts, and the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FamilyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
