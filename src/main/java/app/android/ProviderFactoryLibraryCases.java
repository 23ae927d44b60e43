package app.android;

import app.media2.ModuleConfig;
import app.media2.ModuleContext;
import app.model.Storage;
import app.react.ViewManagerFactory;
import collections.EmptyCollection;
import collections.PairMaps;
import com.swmansion.rnscreens.utils.ScreenDummyLayoutHelper;

// Case blocks moved verbatim out of ProviderFactory.accept/invoke: library providers (React Native gesture-handler view specs, react-native-screens messages, RN UiThreadUtil, storage and empty-collection providers) that no app caller constructs (callers use 2, 3, 15, 16, 17 and 19)
class ProviderFactoryLibraryCases {
      case 1: {
         // Maps each gesture-handler view name to a spec built from ViewManagerFactory indices 9
         // and 10. The keys must stay exactly as written.
         Pair[] pairs = new Pair[2];
         ModuleSpec.Companion companion = ModuleSpec.Companion;
         ModuleSpec rootViewSpec = companion.viewManagerSpec(new ViewManagerFactory(9));
         pairs[0] = new Pair("RNGestureHandlerRootView", rootViewSpec);
         ModuleSpec buttonSpec = companion.viewManagerSpec(new ViewManagerFactory(10));
         pairs[1] = new Pair("RNGestureHandlerButton", buttonSpec);
         return PairMaps.mapOfPairs(pairs);
      }
      // Cases 7 to 9 return message text without logging it. The caller decides what to do with
      // the string.
      case 7: {
         Object helperField = ScreenDummyLayoutHelper.j;
         return "[RNScreens] Context was null-ed before dummy layout was initialized";
      }
      case 8: {
         Object helperField = ScreenDummyLayoutHelper.j;
         return "[RNScreens] ReactContext missing in onHostResume! This should not happen.";
      }
      case 9: {
         Object helperField = ScreenDummyLayoutHelper.j;
         return "[RNScreens] Attempt to require missing react context";
      }
      case 12:
         return UiThreadUtil.a();
      case 14:
         return new Storage();
      case 18:
         return EmptyCollection.INSTANCE;

   private final int index;

   /**
    * Both arguments are ignored. This constructor always gives the empty-collection provider of
    * case 18.
    */
   public ProviderFactoryLibraryCases(ModuleConfig config, ModuleContext context) {
      this.index = 18;
   }
}
