/*
 * Reports failed MemberRightPresenter requests to its DeviceStatusCallback view. Loading is hidden
 * first. An ApiException's display message is then shown as a toast, while any other Throwable is
 * logged under the presenter's tag and replaced by the localized UNKNOWN_ERROR text. The three
 * branches chosen by classId run identical steps, so every classId, inside or outside 0 to 1,
 * gives the same result. The class implements only Function1, and ResultConsumer2 adapts it to an
 * RxJava Consumer under its classIds 0 and 2.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.DeviceStatusCallback;
import kotlin.Unit;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

public final class MemberRightErrorCallback implements Function1 {
   // Selects which of the merged callbacks this instance runs.
   public final int classId;
   /**
    * The presenter's view and tag are read on every invocation. A null view skips the UI steps,
    * but non-API errors are still logged.
    */
   public final MemberRightPresenter presenter;

   public MemberRightErrorCallback(MemberRightPresenter presenter, int classId) {
      this.classId = classId;
      this.presenter = presenter;
   }

   @Override
   public final Object invoke(Object value) {
      switch (this.classId) {
         case 0:
            {
               // The value must be a Throwable, because a success payload routed here fails the
               // cast.
               Throwable thr = (Throwable) value;
               MemberRightPresenter presenter = this.presenter;

               // The view is cast to DeviceStatusCallback and then to BaseMvpFragment, so the
               // attached object must be both types or a ClassCastException is thrown.
               DeviceStatusCallback view = (DeviceStatusCallback) presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  DeviceStatusCallback errorView = (DeviceStatusCallback) presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  // Example: a SocketTimeoutException is logged here, and the toast then shows
                  // LocaleText's UNKNOWN_ERROR string rather than the exception message.
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  DeviceStatusCallback errorView = (DeviceStatusCallback) presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         case 1:
            {
               // Same steps as case 0.
               Throwable thr = (Throwable) value;
               MemberRightPresenter presenter = this.presenter;

               DeviceStatusCallback view = (DeviceStatusCallback) presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  DeviceStatusCallback errorView = (DeviceStatusCallback) presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  DeviceStatusCallback errorView = (DeviceStatusCallback) presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         default:
            {
               // Default catches every classId other than 0 and 1, including negative ones, and
               // repeats the case 0 steps.
               Throwable thr = (Throwable) value;
               MemberRightPresenter presenter = this.presenter;

               DeviceStatusCallback view = (DeviceStatusCallback) presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  DeviceStatusCallback errorView = (DeviceStatusCallback) presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  DeviceStatusCallback errorView = (DeviceStatusCallback) presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
      }
   }
}
