/*
 * Parses a conversion request's UTF-8 JSON answer down to its data object and passes the clickid
 * and dstlink strings to the listener, which also serves as the request's error listener.
 */
package com.sigmob.sdk.base.network;

import com.sigmob.network.BaseRequest;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Conversion request: its JSON answer holds data.clickid and data.dstlink.
 */
public class GDTConvertRequest extends BaseRequest<JSONObject> {
    private final GDTConvertListener listener;

    public GDTConvertRequest(String url, GDTConvertListener listener, int method) {
        super(method, url, listener);
        this.listener = listener;
    }

    @Override
    protected JSONObject parseResponse(byte[] data) throws Exception {
        // If the data object is missing, getJSONObject throws, so the parse fails instead of
        // delivering a result.
        return new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("data");
    }

    @Override
    protected void deliverResponse(JSONObject data) {
        // optString gives an empty string, not null, for a missing field.
        listener.onSuccess(data.optString("clickid"), data.optString("dstlink"));
    }
}
