/*
 * Resolver that builds no request package, so getRequestPackage always returns null. It returns an
 * empty list for any non-null package and null for a null one. Two private helpers test for empty
 * arrays and pull out bracketed text.
 */
package com.talrilia.report.data.resolver.impl;

import com.talrilia.report.activity.basic.ActivityRequestContext;
import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.com.data.request.DataPackage;
import com.talrilia.report.data.resolver.DataResolveInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataResolveInterfaceImpl implements DataResolveInterface {

	public static final String COMPARTA = ";";
	public static final String COMPARTB = ",";


	@Override
	public DataPackage getRequestPackage(ActivityRequestContext requestParam) {
		return null;
	}

	@Override
	public ArrayList<?> getData(DataPackage dataPackage) {
		ArrayList<?> list = new ArrayList<Object>();
		if (dataPackage == null) {
			list = null;
		}
		return list;
	}

	private static final boolean isEmptyArray(String[] arrays) {
		return arrays == null || arrays.length == 0;
	}

	/**
	 * Collects the contents of all [...] groups in the string, last match first.
	 */
	private static String[] matcherMBrackets(String str) {
		if (!CommonUtils.isNull(str)) {
			// Lazy groups stop each capture at the first closing bracket. For x[a]y[b] the finds
			// give a then b, returned as {b, a}. For [[a]] the capture is [a, and text without
			// brackets gives an empty array.
			Pattern pattern = Pattern.compile(".*?\\[(.*?)\\].*?");
			Matcher ma = pattern.matcher(str);
			List<String> items = new ArrayList<String>();
			while (ma.find()) {
				items.add(ma.group(1));
			}
			String[] result = new String[items.size()];
			Collections.reverse(items);
			return items.toArray(result);
		}
		return null;
	}

}
