/*
 * Consumer whose accept only casts the incoming value to the type its kind expects. Kinds 0, 2 and
 * 4 expect Integer, kinds 1, 3 and 5 expect Throwable, and any other kind expects BaseResponse. A
 * value of the wrong type surfaces as a ClassCastException from accept.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.response.base.BaseResponse;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class ResultConsumer3 implements Consumer {
    public final int kind;

    // The callback is not kept; every case only checks the value's type.
    public ResultConsumer3(int kind, Function1 callback) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                Integer integer = (Integer) obj;
                return;
            }
            case 1: {
                Throwable error = (Throwable) obj;
                return;
            }
            case 2: {
                Integer integer = (Integer) obj;
                return;
            }
            case 3: {
                Throwable error = (Throwable) obj;
                return;
            }
            case 4: {
                Integer integer = (Integer) obj;
                return;
            }
            case 5: {
                Throwable error = (Throwable) obj;
                return;
            }
            // Covers every kind outside 0 to 5, negative values included. For example, kind 6
            // casts the value to BaseResponse.
            default: {
                BaseResponse response = (BaseResponse) obj;
                return;
            }
        }
    }
}
