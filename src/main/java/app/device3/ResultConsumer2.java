/*
 * Adapts a Kotlin Function1 callback to RxJava's Consumer so it can be passed wherever RxJava
 * expects one. accept casts the stored function to the class that classId names, calls its invoke
 * with the value, and discards the result. Whoever creates the instance must pair classId with a
 * function of the matching class, or the first accept throws ClassCastException. Ids 0 to 28 have
 * explicit cases, and every other id is treated as an ActionCallback.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter;
import app.database.DeviceFlowLambda;
import app.database.ResponseHandler;
import app.dispatch5.ParamVerUpdateHandler;
import app.dispatch5.TaskContinuation;
import app.dialog.ActionCallback;

import kotlin.jvm.functions.Function1;

public final class ResultConsumer2 implements Consumer {
   // Selects which function type the wrapped callback is cast to.
   public final int classId;
   /**
    * Held as a raw Function1. Its concrete class is only checked at accept time, through the cast
    * chosen by classId.
    */
   public final Function1 function;

   public ResultConsumer2(int classId, Function1 function) {
      this.classId = classId;
      this.function = function;
   }

   @Override
   public final void accept(Object value) {
      // Example: new ResultConsumer2(0, callback) with a MemberRightErrorCallback sends each value
      // to that callback's invoke, whereas pairing id 0 with a HomeOwnerCallback would throw on
      // the cast.
      switch (this.classId) {
         case 0:
            ((MemberRightErrorCallback) this.function).invoke(value);
            break;
         case 1:
            ((HomeOwnerCallback) this.function).invoke((com.lorrotor.ralnolix.api.http.response.base.Optional) value);
            break;
         case 2:
            ((MemberRightErrorCallback) this.function).invoke(value);
            break;
         case 3:
            ((HomeOwnerCallback) this.function).invoke((com.lorrotor.ralnolix.api.http.response.base.Optional) value);
            break;
         case 4:
            ((AddAutoErrorCallback) this.function).invoke(value);
            break;
         case 5:
            // Id 5 calls invoke through the Function1 interface without any cast, so any function
            // type works with it.
            this.function.invoke(value);
            break;
         case 6:
            ((AddAutoErrorCallback) this.function).invoke(value);
            break;
         case 7:
            ((DeviceFlowLambda) this.function).invoke(value);
            break;
         case 8:
            ((AddAutoErrorCallback) this.function).invoke(value);
            break;
         case 9:
            ((ResponseHandler) this.function).invoke(value);
            break;
         case 10:
            ((AddAutoErrorCallback) this.function).invoke(value);
            break;
         case 11:
            ((TaskContinuation) this.function).invoke(value);
            break;
         case 12:
            ((AddAutoErrorCallback) this.function).invoke(value);
            break;
         case 13:
            ((ParamVerUpdateHandler) this.function).invoke(value);
            break;
         // Ids 14 to 17 all route to a RegisterCallback, and ids 18 to 21 alternate between
         // PasswordCallback and ApiErrorHandler.
         case 14:
            ((RegisterCallback) this.function).invoke(value);
            break;
         case 15:
            ((RegisterCallback) this.function).invoke(value);
            break;
         case 16:
            ((RegisterCallback) this.function).invoke(value);
            break;
         case 17:
            ((RegisterCallback) this.function).invoke(value);
            break;
         case 18:
            ((PasswordCallback) this.function).invoke(value);
            break;
         case 19:
            ((ApiErrorHandler) this.function).invoke(value);
            break;
         case 20:
            ((PasswordCallback) this.function).invoke(value);
            break;
         case 21:
            ((ApiErrorHandler) this.function).invoke(value);
            break;
         case 22:
            ((CompletionHandler) this.function).invoke(value);
            break;
         case 23:
            ((CompletionHandler) this.function).invoke(value);
            break;
         case 24:
            ((SetLastAccountCallback) this.function).invoke(value);
            break;
         case 25:
            ((ErrorToastCallback) this.function).invoke(value);
            break;
         case 26:
            ((SetLastAccountCallback) this.function).invoke(value);
            break;
         case 27:
            ((ErrorToastCallback) this.function).invoke(value);
            break;
         case 28:
            ((LocationCallbackAdapter) this.function).invoke(value);
            break;
         // Reached by every id outside 0 to 28, including negative ones, so the function must then
         // be an ActionCallback.
         default:
            ((ActionCallback) this.function).invoke(value);
      }
   }
}
