package app.device3;

import android.os.Bundle;

import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterEmailVerifyFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment;

import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.StringKey;

public final class RalnolixClientService extends BasePresenter<ViewRef> {
	public final RalnolixClient ralnolixClient;

	public RalnolixClientService() {
		super(2, false);
		ServiceGenerator serviceGenerator = ServiceGenerator.INSTANCE;
		// The client is created with no token argument, unlike the token-taking services in this
		// package.
		ralnolixClient = serviceGenerator.createRalnolixService(null);
	}

	/**
	 * The server saw the captcha e-mail (RegisterEmailClick): the password step follows, with the
	 * captcha as its token, as after a checked code.
	 */
	public void registerCode(String code) {
		ViewRef view = getView();
		if (view != null) {
			view.hideLoading();
			RegisterEmailVerifyFragment fragment = (RegisterEmailVerifyFragment) view;
			Bundle bundle = new Bundle();
			bundle.putString("account", fragment.getAccount());
			bundle.putString("temp_token", code);
			RegisterPasswordFragment passwordFragment = new RegisterPasswordFragment();
			passwordFragment.setArguments(bundle);
			fragment.startFragment(passwordFragment);
		}
	}

	/** A failed request of RegisterEmailClick: the server's message, else the unknown-error text. */
	public void handleApiError(Throwable error) {
		ViewRef view = getView();
		if (view != null) {
			view.hideLoading();
			view.showErrorMessage(error instanceof ApiException ? ((ApiException) error).getDisplayMessage() : LocaleText.getText(StringKey.UNKNOWN_ERROR));
		}
	}
}
