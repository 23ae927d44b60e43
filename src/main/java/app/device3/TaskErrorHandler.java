/*
 * Converts a failed TokenBoundRalnolixService request into feedback on the view. The view's
 * loading indicator is hidden first. An ApiException then shows its display message as a toast,
 * while any other Throwable is logged with the presenter's tag before a localized UNKNOWN_ERROR
 * toast. All state comes from the presenter's view and tag, read on each call. Because the class
 * implements Function1 alone, it needs a wrapper wherever an RxJava Consumer is required.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.EmptyMarkerU;
import kotlin.Unit;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

/**
 * Error callback for TokenBoundRalnolixService requests. Every classId runs the same
 * hide-loading-then-toast steps, and ids above 1 go to default.
 */
public final class TaskErrorHandler implements Function1 {
   // Selects which of the merged callbacks this instance runs.
   public final int classId;
   /**
    * Read on every invocation. When its view is null, the hide and toast steps are skipped, but
    * non-API errors are still logged.
    */
   public final TokenBoundRalnolixService presenter;

   public TaskErrorHandler(TokenBoundRalnolixService presenter, int classId) {
      this.classId = classId;
      this.presenter = presenter;
   }

   @Override
   public final Object invoke(Object value) {
      // Negative classIds also land in default, which runs the same steps as the numbered cases.
      switch (this.classId) {
         case 0:
            {
               // Throws ClassCastException if a non-Throwable success value is routed to this
               // handler.
               Throwable thr = (Throwable) value;
               TokenBoundRalnolixService presenter = this.presenter;

               // The view must implement EmptyMarkerU and extend BaseMvpFragment, or one of the
               // two casts throws.
               EmptyMarkerU view = (EmptyMarkerU) presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               // Example: an ApiException produces one hideLoading and one toast with its display
               // message, and no log line. An IllegalStateException produces hideLoading, one log
               // entry under presenter.tag, and a toast of the UNKNOWN_ERROR text.
               if (thr instanceof ApiException) {
                  EmptyMarkerU errorView = (EmptyMarkerU) presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  // Logging comes before the view lookup, so it happens even with no view
                  // attached.
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  EmptyMarkerU errorView = (EmptyMarkerU) presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         case 1:
            {
               // Case 1 runs the same steps as case 0.
               Throwable thr = (Throwable) value;
               TokenBoundRalnolixService presenter = this.presenter;

               EmptyMarkerU view = (EmptyMarkerU) presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  EmptyMarkerU errorView = (EmptyMarkerU) presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  EmptyMarkerU errorView = (EmptyMarkerU) presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         default:
            {
               // Same steps as case 0, applied to every id that has no case of its own.
               Throwable thr = (Throwable) value;
               TokenBoundRalnolixService presenter = this.presenter;

               EmptyMarkerU view = (EmptyMarkerU) presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  EmptyMarkerU errorView = (EmptyMarkerU) presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  EmptyMarkerU errorView = (EmptyMarkerU) presenter.view;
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
