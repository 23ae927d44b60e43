package com.lorrotor.ralnolix.rn.modules;

import com.lorrotor.ralnolix.service.aliLinkkit.MqttServiceCallback;

// Case blocks moved verbatim out of EventConsumer.accept/invoke: kinds no caller constructs (callers use 8-11 and 14-29), routed through OperateModule and AliMqttService helpers that are not in the tree
class EventConsumerUnreachedCases {
            case 0:
                OperateModule.handleTaskResult((TaskContinuation) handler, extra);
                return;
            case 1:
                OperateModule.handleRequestError((ErrorHandler) handler, extra);
                return;
            case 2:
                OperateModule.handleResponse((ResponseHandler) handler, extra);
                return;
            case 3:
                OperateModule.handleUpdateError((ErrorHandler) handler, extra);
                return;
            case 4:
                AliMqttService.onConnectResult((MqttServiceCallback) handler, extra);
                return;
            case 5:
                AliMqttService.onSubscribeResult((MqttServiceCallback) handler, extra);
                return;
            case 6:
                AliMqttService.onPublishResult((MqttServiceCallback) handler, extra);
                return;
            case 7:
                AliMqttService.onUnsubscribeResult((MqttServiceCallback) handler, extra);
                return;
}
