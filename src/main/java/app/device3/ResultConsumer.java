package app.device3;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Function1 to an RxJava Consumer so it can be passed to subscribe; the callers' classId
 * only names the wrapped function's type, so every value goes to it alike.
 */
public final class ResultConsumer implements Consumer {
   public final int classId;
   public final Function1 function;

   public ResultConsumer(int classId, Function1 function) {
      this.classId = classId;
      this.function = function;
   }

   @Override
   public final void accept(Object value) {
      this.function.invoke(value);
   }
}
