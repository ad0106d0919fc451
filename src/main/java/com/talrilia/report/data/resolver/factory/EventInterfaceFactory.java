/*
 * Returns a new DialogEventImpl on each call, created reflectively by ComClassFactory; callers
 * cast the Object result and handle ApplicationException when construction fails.
 */
package com.talrilia.report.data.resolver.factory;

import com.talrilia.report.com.ApplicationException;
import com.talrilia.report.event.factory.ComClassFactory;
import com.talrilia.report.event.impl.basic.DialogEventImpl;

public class EventInterfaceFactory {

    public static Object getDialogInterface() throws ApplicationException {
        Object obj = null;
        Class<?> interfaceClass = DialogEventImpl.class;
        obj = ComClassFactory.getInstance(interfaceClass);
        return obj;
    }
}
