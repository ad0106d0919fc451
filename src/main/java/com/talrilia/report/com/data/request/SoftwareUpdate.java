/*
 * Version-check GET request whose query carries the product id and whose response is returned
 * whole as a UTF-8 string.
 */
package com.talrilia.report.com.data.request;

import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.util.Utility;

public class SoftwareUpdate extends DataPackage {

	private static final String PID_TAG = "pid";

    public SoftwareUpdate(int requestID) {
        this.requestID = requestID;
        // These separators only affect requestSplit; getData below decodes the bytes directly.
        COMPARTA = "$|";
        COMPARTB = "";
    }

    @Override
    public Object getData() throws Exception {

        // Unlike requestSplit, this leaves tempData in place.
        return CommonUtils.toUTF8Str(tempData);
    }

    @Override
    public String getRequestData() {
    	StringBuffer param = new StringBuffer();
    	param.append(PID_TAG).append(NAME_VALUE_SEPARATOR).append(Utility.PRODUCTID);
        return param.toString();
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_GET;
    }

    @Override
    public int headerSize() {
        return HEADER_EMPTY;
    }
}
