// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server (see LinkKit), never from an Aliyun host.
// Own code written from the callers; called members only.
package com.aliyun.alink.linkkit.api;

import com.aliyun.alink.linksdk.tools.AError;

public interface ILinkKitConnectListener {
    void onError(AError error);

    void onInitDone(Object data);
}
