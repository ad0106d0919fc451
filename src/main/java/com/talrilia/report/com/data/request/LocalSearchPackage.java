/*
 * GET request with no query text and no header whose response is returned as rows of fields, with
 * a caller-set time stamp carried along unchanged.
 */
package com.talrilia.report.com.data.request;

import com.talrilia.report.com.CommonUtils;

public class LocalSearchPackage extends DataPackage {

    private long timeStamp;

    public LocalSearchPackage(int requestID, long timeStamp) {
        this.requestID = requestID;
        this.timeStamp = timeStamp;
    }

    @Override
    public int headerSize() {
        return HEADER_EMPTY;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_GET;
    }

    @Override
    public String getRequestData() {
        return "";
    }

    @Override
    public Object getData() throws Exception {
        return requestSplit();
    }

    /**
     * Reads tempData without clearing it, so call this before getData, which consumes the bytes.
     */
    public String getStringData() throws Exception {
        return CommonUtils.toStr(tempData, "UTF-8");
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
