/*
 * Turns the results and errors of the account-verify presenter's requests into calls on its
 * MessageCallback view. A single class serves several callbacks, and the classId fixed at
 * construction picks the branch that invoke runs. Instances can be passed where a Kotlin Function1
 * or an RxJava Consumer is expected, because accept only forwards to invoke. Success branches
 * expect an Optional wrapping a response and error branches expect a Throwable, so a value of the
 * other kind fails its cast with ClassCastException. Every branch reads presenter.view afresh
 * before each view call, skips that call when it is null, and returns Unit.INSTANCE.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.EmailResponse;
import com.lorrotor.ralnolix.api.http.response.SendContentResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.MessageCallback;
import kotlin.Unit;
import app.mvp.ViewRef;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

public final class EmailResponseHandler implements Function1, io.reactivex.functions.Consumer {
   @Override
   public final void accept(Object value) {
      // The Unit returned by invoke is dropped because Consumer.accept is void, and any exception
      // from invoke, such as a failed cast, reaches the caller unchanged.
      invoke(value);
   }

   // Selects which of the merged callbacks this instance runs.
   public final int classId;
   /**
    * Source of both the view and the log tag. A null view on the presenter turns the UI steps into
    * no-ops, but the logging in the error branches still runs.
    */
   public final AccountVerifyPresenter presenter;

   public EmailResponseHandler(AccountVerifyPresenter presenter, int classId) {
      this.classId = classId;
      this.presenter = presenter;
   }

   @Override
   public final Object invoke(Object value) {
      // classId is matched on every call. Each of 0 to 8 has its own branch, and any other value,
      // including a negative one, falls to default.
      switch (this.classId) {
         case 0:
            {
               // Case 0 unwraps an EmailResponse and passes its address to onWarning. Unlike the
               // other success branches, it never calls hideLoading.
               EmailResponse emailResp = (EmailResponse) ((Optional) value).get();
               MessageCallback callback = this.presenter.view;
               if (callback != null) {
                  callback.onWarning(emailResp.getEmail());
               }

               return Unit.INSTANCE;
            }
         case 1:
            {
               // Error handling used by cases 1, 3, 4, 5 and 8. Loading is hidden first. An
               // ApiException is then toasted with its getDisplayMessage text and is not logged.
               // Any other Throwable, for example an IOException, is logged under presenter.tag,
               // and the toast shows the localized UNKNOWN_ERROR string instead of the exception
               // text.
               Throwable thr = (Throwable) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               // The cast requires the attached view to extend BaseMvpFragment. Any other
               // MessageCallback implementation throws ClassCastException here.
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  // Logging happens only on this path and runs before the view lookup, so it takes
                  // place even when no view is attached.
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         case 2:
            {
               // Case 2 casts the Optional but never reads its payload. It runs hideLoading and
               // then onCancel, in that order.
               Optional optional = (Optional) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               MessageCallback callback = presenter.view;
               if (callback != null) {
                  callback.onCancel();
               }

               return Unit.INSTANCE;
            }
         case 3:
            {
               // Same steps as case 1: hide loading, then choose between the ApiException toast
               // and the logged unknown-error toast.
               Throwable thr = (Throwable) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         case 4:
            {
               // Same error handling as case 1.
               Throwable thr = (Throwable) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         case 5:
            {
               // Same error handling as case 1.
               Throwable thr = (Throwable) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         case 6:
            {
               Throwable thr = (Throwable) value;
               AccountVerifyPresenter presenter = this.presenter;
               // Case 6 differs from the other error branches. It reaches the view through the
               // ViewRef and MessageCallback casts, calls onDismiss instead of hideLoading, and
               // shows no toast. The error is only logged, through logApiError for an ApiException
               // and through logThrowable otherwise, both under the tag captured on the next line.
               ViewRef viewRef = (ViewRef) presenter.view;
               String tag = presenter.tag;
               MessageCallback callback = (MessageCallback) viewRef;
               if (callback != null) {
                  callback.onDismiss();
               }

               if (thr instanceof ApiException) {
                  Logger2 logger = Logger2.instance;
                  GatewayHelper.logApiError((ApiException) thr, logger, tag);
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, tag);
               }

               return Unit.INSTANCE;
            }
         case 7:
            {
               Optional optional = (Optional) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               // Case 7 hides loading before unwrapping the SendContentResponse, then passes its
               // content and email to onPairResult in that order.
               SendContentResponse resp = (SendContentResponse) optional.get();
               MessageCallback callback = presenter.view;
               if (callback != null) {
                  callback.onPairResult(resp.getContent(), resp.getEmail());
               }

               return Unit.INSTANCE;
            }
         case 8:
            {
               // Case 8 repeats the case 1 error handling.
               Throwable thr = (Throwable) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               if (thr instanceof ApiException) {
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String errorText = ((ApiException) thr).getDisplayMessage();
                     ((BaseMvpFragment) errorView).showToast(errorText);
                  }
               } else {
                  GatewayHelper.logThrowable(thr, Logger2.instance, presenter.tag);
                  MessageCallback errorView = presenter.view;
                  if (errorView != null) {
                     String defaultError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                     ((BaseMvpFragment) errorView).showToast(defaultError);
                  }
               }

               return Unit.INSTANCE;
            }
         default:
            {
               // Reached by any classId outside 0 to 8, and does exactly what case 2 does:
               // hideLoading followed by onCancel.
               Optional optional = (Optional) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               MessageCallback callback = presenter.view;
               if (callback != null) {
                  callback.onCancel();
               }

               return Unit.INSTANCE;
            }
      }
   }
}
