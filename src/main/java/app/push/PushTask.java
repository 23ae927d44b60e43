/*
 * A single Runnable carries a kind code and up to three untyped objects, and on run switches on
 * the kind to do one of several unrelated jobs: revoking or forwarding a push payload, delivering
 * a callable's result through a Handler, passing two notifications to a holder's manager, reading
 * a stream over an HTTP connection, stepping a scroller animation, completing a task after a
 * listener runs, or parsing a push Intent. Each constructor fixes the kind and fills the slots
 * with the types that branch casts them to. The Intent branch feeds the kind 0 branch: each parsed
 * 4103 payload is wrapped in a new kind 0 task and posted to a shared handler. The scroller branch
 * reposts itself every animation frame until the scroller stops.
 */
package app.push;

import app.core.ListenerDispatcher;
import app.core.ResultCallable;

import app.dispatch2.TaggedDelegate;

import app.dispatch4.CallableRunnable;

import app.support.AppUtils;

import behavior.ScrollerBehavior;

import command.CommandMessage;

import concurrent.Task;
import concurrent.TaskListener;

import dispatch.PushDispatcher;

import camera.HandlerHolder;

import message.BaseMessage;
import message.PushAction;
import message.PushPayload;

import notification.NotificationHolder;

import parser.ParserEntry;

import registry.PushRegistry;

import service.PushService;

import app.text.StringUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.facebook.imagepipeline.producers.O_2;
import com.facebook.imagepipeline.producers.d_2;
import com.facebook.imagepipeline.producers.x_2;
import com.facebook.imagepipeline.producers.y_2;
import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushTask implements Runnable {
    /**
     * Fixed at construction. Values 0 to 5 have their own branches in run(), and 6 or any other
     * value falls to the Intent-parsing default branch.
     */
    public final int kind;
    /**
     * The three slots are untyped, and each branch of run() casts them to the types its
     * constructor stored. A slot holding the wrong type only shows up as a ClassCastException when
     * the task runs.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Kind 1 expects primary to be a ResultCallable, secondary a ListenerDispatcher and tertiary a
     * Handler. All three are left null here, so they must be assigned before run().
     */
    public PushTask() {
        this.kind = 1;
    }

    /**
     * Kind 5: the listener is notified with the given task, and then the delegate's own target
     * task is completed.
     */
    public PushTask(TaggedDelegate delegate, TaskListener listener, Task task) {
        this.kind = 5;
        this.primary = delegate;
        this.secondary = listener;
        this.tertiary = task;
    }

    /**
     * Built by the Intent branch for each 4103 payload. The service is kept so that payloads that
     * are not revokes can be passed to its handle method.
     */
    public PushTask(IntBox callback, PushPayload payload, Context context, PushService service) {
        this.kind = 0;
        this.primary = payload;
        this.secondary = context;
        this.tertiary = (Service) service;
    }

    /**
     * The first argument goes to tertiary, not primary, so callers pass the arguments as
     * (tertiary, primary, secondary, kind).
     */
    public PushTask(Object tertiary, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.tertiary = tertiary;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 6 carries an Intent to parse. Because run() has no case 6, this kind takes the default
     * branch.
     */
    public PushTask(Context context, Intent intent, PushService service) {
        this.kind = 6;
        this.secondary = context;
        this.primary = intent;
        this.tertiary = (Service) service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.secondary;
                PushPayload payload = (PushPayload) this.primary;
                // Command 1 revokes an already shown notification.
                if (payload.command == 1) {
                    // With a null context the revoke stops after logging: nothing is cancelled and
                    // no action is dispatched.
                    if (context == null) {
                        AppUtils.logDebug("context is null");
                    } else {
                        AppUtils.logDebug("Receive revokeMessage  extra : " + payload.statisticsExtra + "notifyId :" + payload.notifyId + "messageId : " + payload.taskId);
                        ((NotificationManager) context.getSystemService("notification")).cancel(payload.notifyId);
                        // The map is built with exactly one key, so the loop below produces one
                        // PushAction for this payload, tagged with its eventId.
                        HashMap<String, List<PushPayload>> payloadsByEvent = new HashMap<>();
                        ArrayList<PushPayload> payloads = new ArrayList<>();
                        payloads.add(payload);
                        payloadsByEvent.put(payload.eventId, payloads);
                        String packageName = context.getPackageName();
                        ArrayList<PushAction> actions = new ArrayList<>();
                        for (String eventId : payloadsByEvent.keySet()) {
                            List<PushPayload> eventPayloads = payloadsByEvent.get(eventId);
                            if (eventPayloads != null) {
                                for (PushPayload eventPayload : eventPayloads) {
                                    actions.add(new PushAction(eventPayload.type, packageName, eventPayload.globalId, eventPayload.taskId, eventId, null, eventPayload.statisticsExtra, eventPayload.dataExtra));
                                }
                                continue;
                            }
                            actions.add(new PushAction(packageName, eventId));
                        }
                        PushDispatcher.dispatch(context, actions);
                    }
                } else {
                    ((PushService) this.tertiary).handle(payload);
                }
                return;
            }
            case 1: {
                Object result = null;
                try {
                    // The call runs on whatever thread runs this task; only the delivery of its
                    // result moves to the Handler.
                    result = ((ResultCallable) this.primary).call();
                } catch (Exception e) {
                    // A failed call delivers a null result.
                }
                ListenerDispatcher dispatcher = (ListenerDispatcher) this.secondary;
                ((Handler) this.tertiary).post(new CallableRunnable(3, dispatcher, result));
                return;
            }
            case 2:
                ((NotificationHolder) this.tertiary).manager.update((Notification) this.primary, (Notification) this.secondary);
                return;
            case 3: {
                y_2 fetcher = (y_2) this.tertiary;
                x_2 state = (x_2) this.primary;
                O_2 callback = (O_2) this.secondary;
                InputStream stream = null;
                HttpURLConnection connection = null;
                try {
                    // If the fetcher returns a null connection, the stream step is skipped and
                    // neither callback method is invoked.
                    connection = fetcher.I(((d_2) state.b).a.b, 5);
                    state.g = fetcher.c.now();
                    if (connection != null) {
                        stream = connection.getInputStream();
                        // The stream is closed in the finally block as soon as this call returns,
                        // so the callback has to finish with it before returning.
                        callback.b(stream, -1);
                    }
                } catch (IOException e) {
                    // Only an IOException is routed to the callback. Other exceptions propagate
                    // out of run() after the finally block has still closed the stream and
                    // disconnected.
                    callback.a(e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            // Closing errors are ignored.
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return;
            }
            case 4: {
                CoordinatorLayout parent = (CoordinatorLayout) this.primary;
                ScrollerBehavior behavior = (ScrollerBehavior) this.tertiary;
                View child = (View) this.secondary;
                // A null child or scroller ends the animation loop without reposting.
                if (child != null) {
                    OverScroller scroller = behavior.scroller;
                    if (scroller != null) {
                        // While the scroller is still moving, each frame applies its current Y and
                        // reposts this same task, so the task keeps driving the animation until
                        // computeScrollOffset returns false.
                        if (scroller.computeScrollOffset()) {
                            behavior.applyOffset(parent, child, behavior.scroller.getCurrY());
                            child.postOnAnimation(this);
                        } else {
                            // Once scrolling ends, the behavior and child are cast to AppBarLayout
                            // types. Any other behavior or child throws ClassCastException here.
                            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
                            AppBarLayout layout = (AppBarLayout) child;
                            baseBehavior.H(parent, layout);
                            if (layout.l) {
                                layout.g(layout.i(AppBarLayout.BaseBehavior.E(parent)));
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                TaggedDelegate delegate = (TaggedDelegate) this.primary;
                // The delegate's target is the task completed here. It is separate from the task
                // handed to the listener.
                Task task = (Task) delegate.target;
                try {
                    ((TaskListener) this.secondary).onComplete((Task) this.tertiary);
                    // A false return means the task was already complete. The
                    // IllegalStateException thrown here is caught by the generic catch below and
                    // passed to delegate.setException, so it does not escape run().
                    if (!task.trySetResult(null)) {
                        throw new IllegalStateException("Cannot set the result of a completed task.");
                    }
                } catch (CancellationException e) {
                    if (!task.cancel()) {
                        throw new IllegalStateException("Cannot cancel a completed task.");
                    }
                } catch (Exception e) {
                    // Any other listener failure is recorded on the delegate, and no result is
                    // set.
                    delegate.setException(e);
                }
                return;
            }
            default: {
                Context context = (Context) this.secondary;
                Intent intent = (Intent) this.primary;
                ArrayList<BaseMessage> messages;
                // A null Intent produces no messages, so the callback loop below is skipped.
                if (intent == null) {
                    messages = null;
                } else {
                    int type;
                    try {
                        // A type extra of "4103" gives 4103. A missing or non-numeric extra makes
                        // parseInt throw, and 4096 is used instead, which matches none of the
                        // parser branches below.
                        type = Integer.parseInt(StringUtils.emptyIfNull(intent.getStringExtra("type")));
                    } catch (Exception e) {
                        AppUtils.logError("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
                        type = 4096;
                    }
                    AppUtils.logDebug("MessageParser--getMessageByIntent--type:" + type);
                    messages = new ArrayList<>();
                    // Every registered parser entry is tried against the same Intent, one message
                    // per matching entry. Two entries of non-zero kind each parse the payload and
                    // each dispatch an action.
                    ArrayList<?> parsers = PushRegistry.INSTANCE.parsers;
                    int parserCount = parsers.size();
                    for (int i = 0; i < parserCount; i++) {
                        ParserEntry entry = (ParserEntry) parsers.get(i);
                        if (entry != null) {
                            BaseMessage message = null;
                            switch (entry.kind) {
                                case 0:
                                    if (4105 == type) {
                                        try {
                                            // If command or code is not an integer, parseInt
                                            // throws, the catch logs it and message stays null, so
                                            // this entry adds nothing.
                                            CommandMessage commandMessage = new CommandMessage();
                                            commandMessage.code = -2;
                                            commandMessage.command = Integer.parseInt(StringUtils.emptyIfNull(intent.getStringExtra("command")));
                                            commandMessage.code = Integer.parseInt(StringUtils.emptyIfNull(intent.getStringExtra("code")));
                                            commandMessage.content = StringUtils.emptyIfNull(intent.getStringExtra("content"));
                                            StringUtils.emptyIfNull(intent.getStringExtra("appKey"));
                                            StringUtils.emptyIfNull(intent.getStringExtra("appSecret"));
                                            commandMessage.appPackage = StringUtils.emptyIfNull(intent.getStringExtra("appPackage"));
                                            AppUtils.logDebug("OnHandleIntent-message:" + commandMessage.toString());
                                            message = commandMessage;
                                        } catch (Exception e) {
                                            AppUtils.logDebug("OnHandleIntent--" + e.getMessage());
                                        }
                                    }
                                    break;
                                default:
                                    // Non-zero parser entries handle types 4103, 4098 and 4108.
                                    // Each match dispatches one push_transmit action, whether or
                                    // not parsing succeeds.
                                    if (4103 == type || 4098 == type || 4108 == type) {
                                        PushPayload payload = null;
                                        try {
                                            String msgCommand = "";
                                            PushPayload parsed = new PushPayload();
                                            parsed.taskId = "";
                                            parsed.messageId = StringUtils.emptyIfNull(intent.getStringExtra("messageID"));
                                            parsed.taskId = StringUtils.emptyIfNull(intent.getStringExtra("taskID"));
                                            parsed.globalId = StringUtils.emptyIfNull(intent.getStringExtra("globalID"));
                                            parsed.appPackage = StringUtils.emptyIfNull(intent.getStringExtra("appPackage"));
                                            parsed.title = StringUtils.emptyIfNull(intent.getStringExtra("title"));
                                            parsed.content = StringUtils.emptyIfNull(intent.getStringExtra("content"));
                                            parsed.description = StringUtils.emptyIfNull(intent.getStringExtra("description"));
                                            String notifyIdText = StringUtils.emptyIfNull(intent.getStringExtra("notifyID"));
                                            // An empty notifyID becomes 0. A non-numeric one
                                            // throws, and the outer catch drops the whole payload.
                                            parsed.notifyId = TextUtils.isEmpty(notifyIdText) ? 0 : Integer.parseInt(notifyIdText);
                                            StringUtils.emptyIfNull(intent.getStringExtra("miniProgramPkg"));
                                            parsed.type = type;
                                            parsed.eventId = StringUtils.emptyIfNull(intent.getStringExtra("eventId"));
                                            parsed.statisticsExtra = StringUtils.emptyIfNull(intent.getStringExtra("statistics_extra"));
                                            String dataExtra = StringUtils.emptyIfNull(intent.getStringExtra("data_extra"));
                                            parsed.dataExtra = dataExtra;
                                            // msg_command is read from the data_extra JSON.
                                            // Malformed JSON is only logged, and the command stays
                                            // 0.
                                            if (!TextUtils.isEmpty(dataExtra)) {
                                                try {
                                                    msgCommand = new JSONObject(dataExtra).optString("msg_command");
                                                } catch (JSONException e) {
                                                    AppUtils.logDebug(e.getMessage());
                                                }
                                            }
                                            int command = 0;
                                            // For example, data_extra {"msg_command":"1"} gives
                                            // command 1, which the kind 0 branch treats as a
                                            // revoke. A non-numeric msg_command throws, and the
                                            // payload is dropped through the outer catch.
                                            if (!TextUtils.isEmpty(msgCommand)) {
                                                command = Integer.parseInt(msgCommand);
                                            }
                                            parsed.command = command;
                                            parsed.balanceTime = StringUtils.emptyIfNull(intent.getStringExtra("balanceTime"));
                                            parsed.startDate = StringUtils.emptyIfNull(intent.getStringExtra("startDate"));
                                            parsed.endDate = StringUtils.emptyIfNull(intent.getStringExtra("endDate"));
                                            parsed.timeRanges = StringUtils.emptyIfNull(intent.getStringExtra("timeRanges"));
                                            parsed.rule = StringUtils.emptyIfNull(intent.getStringExtra("rule"));
                                            parsed.forcedDelivery = StringUtils.emptyIfNull(intent.getStringExtra("forcedDelivery"));
                                            parsed.distinctByContent = StringUtils.emptyIfNull(intent.getStringExtra("distinctBycontent"));
                                            parsed.appId = StringUtils.emptyIfNull(intent.getStringExtra("appID"));
                                            // payload and message are set together, so a non-null
                                            // message below means payload is non-null too.
                                            payload = parsed;
                                            message = payload;
                                        } catch (Exception e) {
                                            AppUtils.logDebug("OnHandleIntent--" + e.getMessage());
                                        }
                                        ArrayList<PushAction> actions = new ArrayList<>();
                                        String packageName = context.getPackageName();
                                        // A failed parse still dispatches a bare push_transmit
                                        // action that carries only the package name.
                                        actions.add(message == null ? new PushAction(packageName, "push_transmit")
                                                : new PushAction(payload.type, packageName, payload.globalId, payload.taskId, "push_transmit", null,
                                                payload.statisticsExtra, payload.dataExtra));
                                        PushDispatcher.dispatch(context, actions);
                                    }
                                    break;
                            }
                            if (message != null) {
                                messages.add(message);
                            }
                        }
                    }
                }
                if (messages != null) {
                    int messageCount = messages.size();
                    for (int i = 0; i < messageCount; i++) {
                        BaseMessage message = messages.get(i);
                        if (message != null) {
                            // Each non-null message is offered to every registered callback. A
                            // message whose getType() is neither 4105 nor 4103 is ignored by both
                            // cases.
                            ArrayList<?> callbacks = PushRegistry.INSTANCE.callbacks;
                            int callbackCount = callbacks.size();
                            for (int j = 0; j < callbackCount; j++) {
                                IntBox callback = (IntBox) callbacks.get(j);
                                if (callback != null) {
                                    Service service = (Service) this.tertiary;
                                    // Value 0 takes command messages (4105); every other value
                                    // takes 4103 payloads.
                                    switch (callback.value) {
                                        case 0:
                                            if (message.getType() == 4105) {
                                                CommandMessage commandMessage = (CommandMessage) message;
                                                AppUtils.logDebug("mcssdk-CallBackResultProcessor:" + commandMessage.toString());
                                                CallableRunnable runnable = new CallableRunnable(1, callback, commandMessage, false);
                                                // Both cases post to the shared HandlerHolder
                                                // handler, so the callback work runs on that
                                                // handler's thread, not on the thread running this
                                                // task.
                                                HandlerHolder.handler.post(runnable);
                                            }
                                            continue;
                                        default:
                                            if (message.getType() == 4103) {
                                                PushPayload payload = (PushPayload) message;
                                                // The new kind 0 task either revokes the
                                                // notification (command 1) or passes the payload to
                                                // the service.
                                                PushTask task = new PushTask(callback, payload, context, (PushService) service);
                                                HandlerHolder.handler.post(task);
                                            }
                                            continue;
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
