/*
 * Contract pairing a request package built from an activity context with the list of results read
 * back from that package.
 */
package com.talrilia.report.data.resolver;

import com.talrilia.report.activity.basic.ActivityRequestContext;
import com.talrilia.report.com.data.request.DataPackage;

import java.util.ArrayList;

public interface DataResolveInterface {

    public DataPackage getRequestPackage(ActivityRequestContext requestContext);

    public ArrayList<?> getData(DataPackage dataPackage);

}
