/*
 * Builds a presenter whose client is created once, in the constructor, from the token Business
 * holds at that moment.
 */
package app.device3;

public final class ClientHolder extends app.presenter.BasePresenter<app.mvp.ViewRef> {
    public final com.lorrotor.ralnolix.api.http.RalnolixClient client;
    public ClientHolder() {
        super(2, false);
        this.client = ((com.lorrotor.ralnolix.api.http.ServiceGenerator.INSTANCE)).createRalnolixService(com.lorrotor.ralnolix.api.Business.INSTANCE.getMToken());
    }
}
