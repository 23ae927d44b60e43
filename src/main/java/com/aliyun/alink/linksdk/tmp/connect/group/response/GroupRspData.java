/*
 * Wraps a PalGroupRspMessage by passing it to the Callback2 constructor; the overrides return
 * fixed values whatever the wrapped message holds.
 */
package com.aliyun.alink.linksdk.tmp.connect.group.response;

import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupRspMessage;
import com.aliyun.alink.linksdk.tmp.connect.Callback2;

/**
 * 群组响应数据结构
 */
public class GroupRspData extends Callback2<PalGroupRspMessage> {

    public GroupRspData(PalGroupRspMessage data) {
        super(data);
    }

    /**
     * Ignores the given uuid, so nothing is stored.
     */
    @Override
    public void setUuid(String uuid) {

    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getData() {
        return null;
    }

    @Override
    public byte[] getPayload() {
        // Returns a new empty array, not null, on each call.
        return new byte[0];
    }
}
