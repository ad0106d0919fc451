/*
 * Builds a fresh DataResolveInterfaceImpl by reflection through ComClassFactory on each call; the
 * result is typed Object, so callers cast it, and construction failures arrive as
 * ApplicationException.
 */
package com.talrilia.report.data.resolver.factory;

import com.talrilia.report.data.resolver.impl.DataResolveInterfaceImpl;
import com.talrilia.report.event.factory.ComClassFactory;

public class DataResolveInterfaceFactory {

    public static Object getConverterInterface() throws Exception {
        Object obj = null;
        Class<?> interfaceClass = DataResolveInterfaceImpl.class;
        obj = ComClassFactory.getInstance(interfaceClass);
        return obj;
    }

}
