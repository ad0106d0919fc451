/*
 * Holds one int request ID, exposed read-only through getRequestID.
 */
package com.talrilia.report.activity.basic;

/**
 * What a screen asks for: the request ID that DataResolveInterface builds a package for.
 */
public class ActivityRequestContext {

	private int requestID;

	public int getRequestID() {
		return requestID;
	}
}
