/*
 * Completes an account-verify presenter request that carries a text message. On success it hides
 * the view's loading indicator and passes the message it was built with to onTextChanged; nothing
 * from the response is used. Both classId branches do the same thing, and accept forwards to
 * invoke so the handler works as an RxJava Consumer or a Function1.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.MessageCallback;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class MessageHandler implements Function1, io.reactivex.functions.Consumer {
   @Override
   public final void accept(Object value) {
      invoke(value);
   }

   // Selects which of the merged callbacks this instance runs.
   public final int classId;
   public final AccountVerifyPresenter presenter;
   /**
    * Captured at construction and passed to onTextChanged exactly as given, with no null check.
    */
   public final String message;

   public MessageHandler(AccountVerifyPresenter presenter, String message, int classId) {
      this.classId = classId;
      this.presenter = presenter;
      this.message = message;
   }

   @Override
   public final Object invoke(Object value) {
      switch (this.classId) {
         case 0:
            {
               // The Optional is cast but its contents are never read. A non-Optional value still
               // throws ClassCastException.
               Optional optional = (Optional) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               MessageCallback callback = presenter.view;
               if (callback != null) {
                  // Called only after hideLoading, and only while presenter.view is non-null at
                  // that moment.
                  callback.onTextChanged(this.message);
               }

               return Unit.INSTANCE;
            }
         default:
            {
               Optional optional = (Optional) value;
               AccountVerifyPresenter presenter = this.presenter;

               MessageCallback view = presenter.view;
               if (view != null) {
                  ((BaseMvpFragment) view).hideLoading();
               }

               MessageCallback callback = presenter.view;
               if (callback != null) {
                  callback.onTextChanged(this.message);
               }

               return Unit.INSTANCE;
            }
      }
   }
}
