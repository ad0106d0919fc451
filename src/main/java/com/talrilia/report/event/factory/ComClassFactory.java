/*
 * Creates an instance of a class through its accessible no-argument constructor. Any Exception
 * from that, such as a missing constructor or an abstract class, is logged at debug level and
 * rethrown as ApplicationException carrying the class and the original message.
 */
package com.talrilia.report.event.factory;

import com.talrilia.report.com.ApplicationException;
import com.talrilia.report.util.LogUtils;

public final class ComClassFactory {

    public static Object getInstance(Class<?> className) throws ApplicationException {
        Object reObject = null;
        try {
            reObject = className.newInstance();
        } catch (Exception e) {

            LogUtils.d("ComClassFactory", "Not Find " + className + " : " + e.getMessage());

            throw new ApplicationException("Not Find " + className + " : " + e.getMessage());
        }
        return reObject;
    }

}
