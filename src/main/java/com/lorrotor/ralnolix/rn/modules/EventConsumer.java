/*
 * Bridges an RxJava Consumer to a stored Kotlin one-argument function. Each emitted value goes
 * unchanged to the wrapped handler after the handler is cast to the concrete callback type that
 * kind names. Kind only decides the cast, never what is done with the value, and several kinds
 * share one cast. Adding a kind therefore means pairing it with the handler type it will be given.
 */
package com.lorrotor.ralnolix.rn.modules;

import app.ralnolix.callbacks.CallbackDispatcher;

import com.lorrotor.ralnolix.service.aliLinkkit.AliMqttService;
import com.swmansion.rnscreens.RequestResultHandler;

import app.device3.AccountSettingsCallback;
import app.device3.AddAutoDeviceCallback;
import app.device3.AutoDeviceRenameCallback;
import app.device3.ProfileUpdateAction;
import app.device3.UpgradeResponseHandler;

import app.dispatch5.TaskContinuation;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

// kind tells which concrete handler type is wrapped and how it is invoked
public final class EventConsumer implements Consumer {
    /**
     * Fixed at construction; must match the runtime type of handler, or the cast in accept throws
     * ClassCastException.
     */
    public final int kind;
    /**
     * Kept as the general Function1 and narrowed only inside accept.
     */
    public final Function1 handler;

    public EventConsumer(int kind, Function1 handler) {
        this.kind = kind;
        this.handler = handler;
    }

    /**
     * Kinds 0 through 7 have no case of their own either, so they also reach the default
     * AddAutoDeviceCallback cast. Whatever the handler returns is dropped, since accept returns
     * nothing.
     */
    @Override
    public final void accept(Object extra) {
        // Kinds 8–28 call the handler directly.
        switch (kind) {
            // Kinds 8 and 9 differ in number only; both cast to UpgradeResponseHandler.
            case 8:
                ((UpgradeResponseHandler) handler).invoke(extra);
                return;
            case 9:
                ((UpgradeResponseHandler) handler).invoke(extra);
                return;
            // AccountSettingsCallback is used for kinds 10, 11, 12, 14, 15 and 17.
            case 10:
                ((AccountSettingsCallback) handler).invoke(extra);
                return;
            case 11:
                ((AccountSettingsCallback) handler).invoke(extra);
                return;
            case 12:
                ((AccountSettingsCallback) handler).invoke(extra);
                return;
            // AutoDeviceRenameCallback is used for kinds 13 and 22 through 25.
            case 13:
                ((AutoDeviceRenameCallback) handler).invoke(extra);
                return;
            case 14:
                ((AccountSettingsCallback) handler).invoke(extra);
                return;
            case 15:
                ((AccountSettingsCallback) handler).invoke(extra);
                return;
            case 16:
                ((ProfileUpdateAction) handler).invoke(extra);
                return;
            case 17:
                ((AccountSettingsCallback) handler).invoke(extra);
                return;
            // AddAutoDeviceCallback is used for kinds 18, 19, 26 and 27, matching the default
            // branch.
            case 18:
                ((AddAutoDeviceCallback) handler).invoke(extra);
                return;
            case 19:
                ((AddAutoDeviceCallback) handler).invoke(extra);
                return;
            // Kind 20 is the only case that casts to AttributeReportCallback.
            case 20:
                ((addauto.wifi.AttributeReportCallback) handler).invoke(extra);
                return;
            // Kind 21 is the only case that casts to RequestResultHandler.
            case 21:
                ((RequestResultHandler) handler).invoke(extra);
                return;
            case 22:
                ((AutoDeviceRenameCallback) handler).invoke(extra);
                return;
            case 23:
                ((AutoDeviceRenameCallback) handler).invoke(extra);
                return;
            case 24:
                ((AutoDeviceRenameCallback) handler).invoke(extra);
                return;
            case 25:
                ((AutoDeviceRenameCallback) handler).invoke(extra);
                return;
            case 26:
                ((AddAutoDeviceCallback) handler).invoke(extra);
                return;
            case 27:
                ((AddAutoDeviceCallback) handler).invoke(extra);
                return;
            // Kind 28 calls the LocationCallbackAdapter directly.
            case 28:
                ((LocationCallbackAdapter) handler).invoke(extra);
                return;
            // Any kind not listed, including 29, numbers above it and negative numbers, is treated
            // as an AddAutoDeviceCallback.
            default:
                ((AddAutoDeviceCallback) handler).invoke(extra);
                return;
        }
    }
}
