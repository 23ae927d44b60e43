/*
 * Presenter set up with BasePresenter(2, false) and a disposables helper, plus a Ralnolix HTTP
 * client that ServiceGenerator creates once, at construction, from the token held by Business.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;
import app.ui.support.ViewHelper;

public final class RalnolixServicePresenter extends BasePresenter<app.mvp.ViewRef> {
   public final ViewHelper disposables;
   public final RalnolixClient client;

   public RalnolixServicePresenter() {
      super(2, false);
      this.disposables = new ViewHelper();
      ServiceGenerator generator = ServiceGenerator.INSTANCE;
      Business business = Business.INSTANCE;
      this.client = generator.createRalnolixService(business.getMToken());
   }
}
