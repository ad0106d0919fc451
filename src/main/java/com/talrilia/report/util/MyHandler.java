/*
 * Declares a Handler subclass that adds no behaviour of its own.
 */
package com.talrilia.report.util;

import android.os.Handler;

public class MyHandler extends Handler{

}
