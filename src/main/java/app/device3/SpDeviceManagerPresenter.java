/*
 * Presenter that the share handlers in this package read for its view and tag; it holds a client
 * built from the current token.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class SpDeviceManagerPresenter extends BasePresenter {
  /**
   * The token is fetched once, in this field initializer, when the presenter is constructed.
   */
  public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

  public SpDeviceManagerPresenter() {
    super(2, false);
  }
}
