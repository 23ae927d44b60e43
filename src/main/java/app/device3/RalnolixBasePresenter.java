package app.device3;

import app.presenter.BasePresenter;
import app.ui.support.ViewHelper;

public final class RalnolixBasePresenter extends BasePresenter {
   public final ViewHelper disposables;

   /**
    * Same base setup as RalnolixServicePresenter, but without an HTTP client.
    */
   public RalnolixBasePresenter() {
      super(2, false);
      this.disposables = new ViewHelper();
   }
}
