/*
 * Turns a request package into an HTTP call: the request ID picks the URL, and the package's
 * method picks the HttpClient call that fills the package. Only the software-update ID has a URL
 * here. The form of that URL depends on the route CheckNetwork stored in Utility.systemConnection.
 */
package com.talrilia.report.network;

import com.talrilia.report.R;
import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.com.data.request.DataPackage;
import com.talrilia.report.util.Utility;

public class Network {

    public static final String WAPSERVER_URL = "info.wiapi.portal.example";

    public static final String DATA_URL = "data.wiapi.portal.example";

    public static final String SPECIALNEWS_LIST = "wap.portal.example";
    
    public static final String PUSH_URL = "mtrack.portal.example";

    public static final String WIAPI_URL = "wiapi.portal.example";

    public static final String FOREX_QUOTES_URL = "forex.wiapi.portal.example/quote/forex";
    
    public static final String TEST_UPDATE_URL = "wiapi.portal.example";
    
    public static final String TEST_SOFT_UPDATE_URL = "wiapi.portal.example";

    public static final String SHARE_WEIBO = "api.t.portal.example";

    public static final String LOG_URL = "app.utrack.portal.example";
    
    public static final String LOGINANDREG_URL = "reg.portal.example";
    
    public static final String CMWAP_PROXY = "http://10.0.0.172";

    public static void processPackage(DataPackage dataPackage) throws Exception {
        int requestID = dataPackage.getRequestID();
        StringBuffer url = new StringBuffer();

        switch (requestID) {
        case R.string.COMMAND_SOFT_UPDATE:
        	// On the WAP proxy route the URL points at the proxy address; otherwise the update
        	// host is named directly. Both end in /version.
        	if(Utility.systemConnection == Utility.OPTION_NET_CMWAP_PROXY){
        		url.append(CMWAP_PROXY);
        	} else {
        		url.append("http://").append(TEST_UPDATE_URL);
        	}
        	
        	url.append("/version");
        	break;
        }

        // An unmatched ID leaves the URL empty; for ID 255 the message reads error request 0xff.
        if (CommonUtils.isNull(url.toString().trim())) {
            throw new Exception("error request 0x" + Integer.toHexString(requestID));
        }

        HttpClient httpClient = new HttpClient();

        if (DataPackage.REQUEST_GET.equals(dataPackage.getRequestMethod())) {
            httpClient.httpGet(url.toString(), dataPackage);
        } else if (DataPackage.REQUEST_HTTPS_GET.equals(dataPackage.getRequestMethod())) {
        	// Through the WAP proxy, an HTTPS GET falls back to a plain GET.
        	if(Utility.systemConnection == Utility.OPTION_NET_CMWAP_PROXY){
                httpClient.httpGet(url.toString(), dataPackage);
        	} else {
				httpClient.httpsGet(url.toString(), dataPackage);
        	}
		} else if (DataPackage.SHARE_NEWS.equals(dataPackage.getRequestMethod())) {
			
		} else {
            // Any other method, POST included, goes out as a POST; SHARE packages above send
            // nothing.
            httpClient.httpPost(url.toString(), dataPackage);
        }
    }

    /**
     * Host name for a request ID, used by CheckNetwork as the X-Online-Host value; null for any ID
     * other than the software update.
     */
    public static String getUrl(int requestID) {
        String url = null;
        switch (requestID) {
        case R.string.COMMAND_SOFT_UPDATE:
        	url = TEST_SOFT_UPDATE_URL;
        	break;
        }
        return url;
    }

}
