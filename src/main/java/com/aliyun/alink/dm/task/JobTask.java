/*
 * Runs the device side of the job protocol over MQTT. TaskBootsUp subscribes to the notify,
 * get_reply and update_reply topics. Callers then query one task, the task list or the next task,
 * or report a task's progress. Each topic string is rebuilt on every call from the current device
 * info's product key and device name. Queries publish a JSON request on the get topic and pass the
 * caller's listener the send outcome, while progress reports publish on the update topic with a
 * listener that only logs.
 */
package com.aliyun.alink.dm.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.dm.api.BaseInfo;
import com.aliyun.alink.dm.api.ITask;
import com.aliyun.alink.dm.connect.ChannelHelper;
import com.aliyun.alink.dm.device.DeviceInfoProvider;
import com.aliyun.alink.dm.model.RequestModel;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.log.IDGenerater;

import logging.LogHelper;
import util.StringBuilderUtil;

public class JobTask implements ITask {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "ContentValues";

    /**
     * While this is non-null, subscribe2 refuses every subscription and returns false.
     */
    private IConnectNotifyListener notifyListener;

    // Topics have the form /sys/{productKey}/{deviceName}/thing/job/...
    private String notifyTopic() {
        // Device info is read again on each call, so topics follow any change to the product key
        // or device name.
        BaseInfo baseInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        return StringBuilderUtil.appendTwoStrings(new StringBuilder("/sys/").append(baseInfo.productKey).append("/"),
                baseInfo.deviceName, "/thing/job/notify");
    }

    private String getReplyTopic() {
        BaseInfo baseInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        return StringBuilderUtil.appendTwoStrings(new StringBuilder("/sys/").append(baseInfo.productKey).append("/"),
                baseInfo.deviceName, "/thing/job/get_reply");
    }

    private String updateReplyTopic() {
        BaseInfo baseInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        return StringBuilderUtil.appendTwoStrings(new StringBuilder("/sys/").append(baseInfo.productKey).append("/"),
                baseInfo.deviceName, "/thing/job/update_reply");
    }

    private String getTopic() {
        // With product key pk and device name dev this yields /sys/pk/dev/thing/job/get, the topic
        // that every query publishes to.
        BaseInfo baseInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        return StringBuilderUtil.appendTwoStrings(new StringBuilder("/sys/").append(baseInfo.productKey).append("/"),
                baseInfo.deviceName, "/thing/job/get");
    }

    private String updateTopic() {
        BaseInfo baseInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        return StringBuilderUtil.appendTwoStrings(new StringBuilder("/sys/").append(baseInfo.productKey).append("/"),
                baseInfo.deviceName, "/thing/job/update");
    }

    /**
     * Controls only the subscribe-success log; subscription failures are logged either way.
     */
    Boolean logEnabled = true;

    @Override
    public Boolean TaskBootsUp() {
        // The result of each subscribe2 call is ignored, so boot reports true even when all three
        // subscriptions are refused or later fail.
        subscribe2(notifyTopic());
        subscribe2(getReplyTopic());
        subscribe2(updateReplyTopic());
        return true;
    }

    @Override
    public void TaskGetDetail(String taskId, IConnectSendListener callback) {
        sendTaskGet(taskId, callback);
    }

    @Override
    public void TaskGetList(IConnectSendListener callback) {
        // The literal $list, like $next below, is sent in place of a task id, so sendTaskGet
        // builds the same payload shape for all three queries.
        sendTaskGet("$list", callback);
    }

    @Override
    public void TaskGetNext(IConnectSendListener callback) {
        sendTaskGet("$next", callback);
    }

    @Override
    public void TaskUpdateProgress(TaskDesc task) {
        RequestModel<JSONObject> request = new RequestModel<JSONObject>();
        JSONObject params = new JSONObject();
        // Without a task id nothing is published and the caller gets no signal.
        if (task.getTaskId() == null) {
            return;
        }
        try {
            params.put("taskId", task.getTaskId());
            if (task.getStatus() != null) {
                params.put("status", task.getStatus());
            }
            // Progress is guarded by the status check, so a report without a status carries only
            // taskId.
            if (task.getStatus() != null)
                params.put("progress", task.getProgress());
        } catch (Exception e) {
            ALog.e(TAG, "form task update package failed");
        }
        request.params = params;
        request.id = (String.valueOf(IDGenerater.generateId()));
        request.version = ("1.0");
        // A method is filled in only when the new RequestModel has none.
        if (TextUtils.isEmpty(request.method)) {
            request.method = ("thing.config.get");
        }
        String topic = updateTopic();
        MqttPublishRequest taskUpdateRequest = new MqttPublishRequest();
        taskUpdateRequest.topic = topic;
        taskUpdateRequest.payloadObj = request.toString();
        taskUpdateRequest.isRPC = false;
        // The update's outcome is only logged; the caller gets no result.
        IConnectSendListener listener1 = new IConnectSendListener() {
            @Override
            public void onResponse(ARequest aRequest, AResponse aResponse) {
                ALog.d(TAG, "onResponse() called with: aRequest = [" + aRequest + "]");
            }

            @Override
            public void onFailure(ARequest aRequest, AError aError) {
                ALog.d(TAG, "onFailure() called with: aRequest = [" + aRequest + "]");
            }
        };
        ChannelHelper.getInstance().send(taskUpdateRequest, listener1);
    }

    private void sendTaskGet(String taskId, IConnectSendListener callback) {
        RequestModel<JSONObject> request = new RequestModel<JSONObject>();
        JSONObject params = new JSONObject();
        try {
            params.put("taskId", taskId);
        } catch (Exception e) {
            ALog.e(TAG, "failed to form json object for task get");
        }
        LogHelper.logJoined("task get ", taskId, TAG);
        request.params = params;
        // Every call draws a new id from IDGenerater.
        request.id = (String.valueOf(IDGenerater.generateId()));
        request.version = ("1.0");
        if (TextUtils.isEmpty(request.method)) {
            request.method = ("thing.config.get");
        }
        String topic = getTopic();
        MqttPublishRequest taskGetRequest = new MqttPublishRequest();
        taskGetRequest.topic = topic;
        taskGetRequest.payloadObj = request.toString();
        ALog.d(TAG, "task get payload " + taskGetRequest.payloadObj);
        taskGetRequest.isRPC = false;
        // The caller's listener receives this publish's response or failure from ChannelHelper.
        ChannelHelper.getInstance().send(taskGetRequest, callback);
    }

    public boolean subscribe2(final String topic) {
        if (null != notifyListener) {
            ALog.w(TAG, "has subscribed.");
            return false;
        }

        MqttSubscribeRequest request = new MqttSubscribeRequest();
        request.topic = topic;
        request.isSubscribe = true;
        IConnectSubscribeListener subscriptionListener = new IConnectSubscribeListener() {
            @Override
            public void onSuccess() {
                if (logEnabled) {
                    LogHelper.logAppended(new StringBuilder("subscribe success topic:"), topic, TAG);
                }
            }

            @Override
            public void onFailure(AError aError) {
                ALog.w(TAG, "subscribe onFailure topic:" + topic + ", error="
                        + ChannelHelper.getInstance().errorToString(aError));
            }
        };

        // The subscribe goes out on the persistent connection and only starts here, so the true
        // returned below means the request was issued, not that it was confirmed.
        ConnectSDK.getInstance().subscribe(ConnectSDK.getInstance().getPersistentConnectId(), request, subscriptionListener);

        return true;
    }
}
