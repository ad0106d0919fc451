/*
 * Base for request objects that the network layer fills and reads. A subclass supplies the method,
 * the query text and the header size. The response bytes are stored through setTempData, and the
 * subclass's getData turns them into a result. Both requestSplit and getDataToStr consume
 * tempData, so after one of them reads the bytes a second read yields null.
 */
package com.talrilia.report.com.data.request;

import com.talrilia.report.com.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DataPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int HEADER_EMPTY = 0;

    public static final int HEADER_LEN = 1;

    public static final int HEADER_LEN_STATE = 2;

    public static final int HEADER_LEN_NUM_STATE = 3;

    protected static final String NAME_VALUE_SEPARATOR = "=";

    protected static final String PARAMETER_SEPARATOR = "&";

    public static final String BITMAP_BINARY_DATA = "bitmap_data";

    public static final String BITMAP_NAME = "name";

    protected String cookie;

    protected int requestID;

    /**
     * Row and field separators for requestSplit; they are instance fields so a subclass
     * constructor can replace them before any split.
     */
    protected String COMPARTA = ";";

    protected String COMPARTB = ",";

    protected byte[] tempData;

    /**
     * Stays -1 until setState is called; no value is checked here.
     */
    protected int state = -1;

    public static final String REQUEST_POST = "POST";

    public static final String REQUEST_GET = "GET";
    
    public static final String SHARE_NEWS = "SHARE";
    
    public static final String REQUEST_HTTPS_GET = "HTTPSGET";

    private boolean isNeedRefresh;

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Defaults for packages without form fields or images, so callers must handle the null.
     */
    public HashMap<String, String> getPostParams() {
        return null;
    }

    public HashMap<String, Object> getBitmapDatas() {
        return null;
    }

    public void setTempData(byte[] tempData) {
        this.tempData = tempData;
    }

    public int getRequestID() {
        return requestID;
    }

    public int getState() {
        return state;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Returns null when no bytes are stored or they decode to null or empty. Otherwise it gives
     * one row per COMPARTA piece, each row being that piece split again on COMPARTB.
     */
    protected String[][] requestSplit() throws Exception {
        String[][] result = null;
        if (tempData != null) {
            String responseData = CommonUtils.toUTF8Str(tempData);
            // Cleared before parsing, so the bytes are released even if a split below throws.
            tempData = null;
            if (responseData != null && !"".equals(responseData)) {
                result = null;
                String[] tempSplit = CommonUtils.split(responseData, COMPARTA);
                if (tempSplit != null) {
                    result = new String[tempSplit.length][];
                    for (int i = 0; i < result.length; i++) {
                        result[i] = CommonUtils.split(tempSplit[i], COMPARTB);
                    }
                }
            }
        }
        return result;
    }

    public abstract String getRequestData();

    public abstract Object getData() throws Exception;

    public abstract String getRequestMethod();

    public boolean isNeedRefresh() {
        return isNeedRefresh;
    }

    public void setNeedRefresh(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }

    /**
     * 头的第一位是个数，第二位是状态
     */
    public abstract int headerSize();

    /**
     * Decodes with the given charset name and clears tempData; absent or zero-length bytes give
     * null and leave the field as it is.
     */
    public String getDataToStr(String encoding) throws Exception {
        String s = null;
        if (tempData != null && tempData.length > 0) {
            StringBuffer sbf = new StringBuffer();
            sbf.append(CommonUtils.toStr(tempData, encoding));
            tempData = null;
            System.gc();
            s = sbf.toString();
        }
        return s;
    }
}
