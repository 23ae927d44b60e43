/*
 * Wraps AliMqttService's two static task methods as a Runnable, passing the stored service to
 * whichever one kind selects.
 */
package com.lorrotor.ralnolix.service.aliLinkkit;

/* Runs one of two AliMqttService tasks, chosen by kind. */
public final class MqttServiceTask implements Runnable {

    public final int kind;

    public final AliMqttService service;

    public MqttServiceTask(AliMqttService aliMqttService, int i) {
        this.kind = i;
        this.service = aliMqttService;
    }

    @Override
    public final void run() {
        // Only 0 selects runFirstTask; every other kind, including negatives, falls through to
        // runSecondTask.
        switch (this.kind) {
            case 0:
                AliMqttService.runFirstTask(this.service);
                return;
            default:
                AliMqttService.runSecondTask(this.service);
                return;
        }
    }
}
