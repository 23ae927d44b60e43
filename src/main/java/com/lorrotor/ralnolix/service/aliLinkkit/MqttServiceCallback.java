/*
 * Adapts AliMqttService's static handlers to a one-argument Kotlin function, so one class can
 * serve as four different callbacks. The stored kind picks the handler, and the argument is cast
 * to Optional or Throwable to match it.
 */
package com.lorrotor.ralnolix.service.aliLinkkit;

import com.lorrotor.ralnolix.api.http.response.base.Optional;

import kotlin.jvm.functions.Function1;

/* Forwards a result or an error to one of the AliMqttService handlers, chosen by kind. */
public final class MqttServiceCallback implements Function1 {

    /**
     * 0 and 2 expect an Optional argument and 1 expects a Throwable; any other value routes to
     * onSecondError.
     */
    public final int kind;

    public final AliMqttService service;

    public MqttServiceCallback(AliMqttService aliMqttService, int i) {
        this.kind = i;
        this.service = aliMqttService;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        if (i == 0) {
            return AliMqttService.onFirstResult(this.service, (Optional) obj);
        }
        if (i == 1) {
            return AliMqttService.onFirstError(this.service, (Throwable) obj);
        }
        if (i == 2) {
            return AliMqttService.onSecondResult(this.service, (Optional) obj);
        }
        return AliMqttService.onSecondError(this.service, (Throwable) obj);
    }
}
