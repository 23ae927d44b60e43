/*
 * Per-stream context for a named service on a connection. The connection and service name are
 * fixed at construction. Request id, request path and data stream id are read from an HTTP entity,
 * first by the constructor and again on each updateContext call.
 */
package com.aliyun.alink.h2.api;

import com.aliyun.alink.h2.connection.Connection;
import com.aliyun.alink.h2.entity.BaseHttpEntity;
import com.aliyun.alink.h2.utils.StreamUtil;

public class StreamServiceContext {
    private Connection connection;
    private String serviceName;
    private String dataStreamId;
    private String requestId;
    private String requestPath;

    public StreamServiceContext(Connection connection, BaseHttpEntity httpEntity, String serviceName) {
        this.connection = connection;
        this.serviceName = serviceName;

        updateContext(httpEntity);
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDataStreamId() {
        return dataStreamId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * All three derived fields are replaced together, so they describe one entity. The headers
     * must hold a non-null path, since toString is called on it.
     */
    public void updateContext(BaseHttpEntity httpEntity) {
        this.requestId = httpEntity.getRequestId();
        this.requestPath = httpEntity.getHeaders().path().toString();
        this.dataStreamId = StreamUtil.getDataStreamId(httpEntity.getHeaders());
    }
}
