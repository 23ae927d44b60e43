/*
 * Turns a group reply from the lower layer into a connect-layer callback: onLoad sends either an
 * error or a wrapped GroupRspData through the inherited onError or onResponse, with the
 * superclass's listener field.
 */
package com.aliyun.alink.linksdk.tmp.connect.group.response;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalRspMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupRspMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalMsgListener;
import com.aliyun.alink.linksdk.tmp.connect.AddMainDeviceTimeoutView;
import com.aliyun.alink.linksdk.tmp.connect.ConnectListener;
import com.aliyun.alink.linksdk.tmp.connect.ConnectRequest;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

public class GroupMsgListener extends AddMainDeviceTimeoutView implements PalMsgListener {

    public GroupMsgListener(ConnectRequest call, ConnectListener cb) {
        super(call, cb);
    }

    @Override
    public void onLoad(PalRspMessage palRspMessage) {
        // A null reply, or any code other than 1, counts as a failure and is reported as error
        // 300.
        if (palRspMessage == null || palRspMessage.code != 1) {
            super.onError(
                listener, new ErrorInfo(300, "errror"));
        } else {
            // Assumes that a reply with code 1 is a PalGroupRspMessage.
            PalGroupRspMessage message = (PalGroupRspMessage) palRspMessage;
            super.onResponse(listener, new GroupRspData(message));
        }

    }

}
