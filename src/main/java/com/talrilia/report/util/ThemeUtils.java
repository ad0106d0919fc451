/*
 * Maps integer theme keys to day or night colors, color-state lists and drawables, and keeps the
 * night flag in SharedPreferences. Overloads that take no explicit flag read it through getMode,
 * and overloads that take no Context use the application context from ResourceManagerUtils. Colors
 * come either from fixed ARGB literals or from resources picked by the flag. Drawables are
 * resolved in two steps: getDrawableRes picks a resource id, then getDrawable loads it through
 * Resources. Keys that a switch does not handle fall to a fallback: white for colors, null for
 * selectors and drawables, and -1 for drawable ids.
 */
package com.talrilia.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.talrilia.report.R;
import com.talrilia.report.com.ResourceManagerUtils;

public class ThemeUtils {

	/**
	 * Preference file read by getMode and written by saveMode; renaming it makes every stored mode
	 * read back as day.
	 */
	private static final String THEME_SP_NAME = "com_talrilia_mobile_theme";

	/**
	 * Color keys for getColor; COLOR_KEY_TAB_BAR_TITLE_SELECTOR (2) is handled only by
	 * getColorSelector, and no key has the value 1.
	 */
	public final static int COLOR_KEY_APP_BG = 0,COLOR_KEY_TAB_BAR_TITLE_SELECTOR = 2,COLOR_KEY_TAB_BAR_TITLE_N = 3, COLOR_KEY_TAB_BAR_TITLE_S = 4,
			COLOR_KEY_LISTVIEW_BG = 5,COLOR_KEY_ITEM_NEWS_TITLE = 6, COLOR_KEY_ITEM_NEWS_ABSTRACT = 7, COLOR_KEY_ITEM_NEWS_TIME = 8,COLOR_KEY_ITEM_NEWS_READ = 9,
			COLOR_KEY_SLIDABLE_LIST_HEADER_BG = 10, COLOR_KEY_SLIDABLE_LIST_HEADER_TITLE = 11,
			COLOR_KEY_SLIDABLE_LIST_UP = 12, COLOR_KEY_SLIDABLE_LIST_DOWN = 13,
			COLOR_KEY_SLIDABLE_LIST_UNCHANGE = 14, COLOR_KEY_SLIDABLE_LIST_ITME_TITLE = 15,
			COLOR_KEY_SLIDABLE_LIST_ITME_SUBTITLE = 16,COLOR_KEY_SLIDABLE_LIST_ZDF_TEXT = 17,
			COLOR_KEY__TIMEIMAGE_BAOJIA_TITLE = 18,COLOR_KEY_TIME_SELECTER_BTN_BG = 19,COLOR_KEY_TIME_SELECTER_BTN_TEXT_N = 20,
			COLOR_KEY_TIME_SELECTER_BTN_TEXT_S = 21,COLOR_KEY_TIME_PERIOD_BG = 22,COLOR_KEY_TIME_PERIOD_BORDER = 23,COLOR_KEY_LISTVIEW_TEXT = 24,
			COLOR_KEY_LISTVIEW_TEXT_HIGHT = 25,COLOR_KEY_TOP_TEXT = 26,COLOR_KEY_RED_BTN_BG = 27,COLOR_KEY_SECTION_BG = 28,COLOR_KEY_SECTION_TITLE = 29;
			
	/**
	 * Image keys for getDrawableRes; only IMAGE_KEY_LIST_DIVIDER and IMAGE_KEY_TAB_BAR_BG resolve
	 * there, and every other key yields -1 and so a null drawable.
	 */
	public final static int IMAGE_KEY_LIST_DIVIDER = 0, IMAGE_KEY_TAB_BAR_ITEM_SELECTED_BG = 1,
			IMAGE_KEY_TAB_BAR_ITEM_SELECTED_BG_SELETOR = 2, IMAGE_KEY_SLIDABLE_LIST_HEADER_DIVIDER = 3,
			IMAGE_KEY_SLIDABLE_LIST_DIVIDER = 4,IMAGE_KEY_LIST_ZDF_UP_BG = 5, IMAGE_KEY_LIST_ZDF_DOWN_BG = 6, IMAGE_KEY_LIST_ZDF_UNCHANGE_BG = 7,
			IMAGE_KEY_TIMEIMAGE_BAOJIA_BG = 8,IMAGE_KEY_DIVIDER_V = 9,IMAGE_KEY_TIME_SELECTER_BAR = 10,
			IMAGE_KEY_TIME_PULL_SELECTER_BG = 11,IMAGE_KEY_TIME_PERIODBG = 12,IMAGE_KEY_TIME_ZOOM_IN = 13,IMAGE_KEY_TIME_ZOOM_OUT = 14,
			IMAGE_KEY_TIME_LAND_BOTTON_SELECTED_BG = 15,IMAGE_KEY_TAB_BAR_BG = 16,IMAGE_KEY_NAVI_BG = 17,IMAGE_KEY_PMD_BG = 18,IMAGE_KEY_TARGET_FIRIST = 19,
			IMAGE_KEY_TARGET_SECOND = 20,IMAGE_KEY_SEARCH_ADD = 21,IMAGE_KEY_CHECKBOX = 22,IMAGE_KEY_EDITTEXT_BG = 27,IMAGE_KEY_NAV_ITEM_BTN = 28, 
					IMAGE_KEY_ACCOUNT_SET_TOP = 29,IMAGE_KEY_ACCOUNT_SET_BOTTOM = 30,IMAGE_KEY_LISTVIEW_SELECTOR = 31,IMAGE_KEY_ACCESSORY = 32,IMAGE_KEY_SHARE_CANCEL_BTN = 33;
			
	/**
	 * Boolean entry inside THEME_SP_NAME; when it is absent, getMode reports day mode.
	 */
	private static final String KEY_MODE = "isNightMode";

	/**
	 * commit writes synchronously, so a getMode call made right after this returns already sees
	 * the new flag.
	 */
	public static void saveMode(Context context, boolean isNight) {
		SharedPreferences pref = context.getSharedPreferences(
				THEME_SP_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_MODE, isNight);
		editor.commit();
	}

	/**
	 * There is no activity fallback here as in getColorSelector, so if getAppContext returns null
	 * the call fails with a NullPointerException.
	 */
	public static void saveMode(boolean isNight) {
		saveMode(ResourceManagerUtils.getAppContext(), isNight);
	}
	
	/**
	 * Returns false, meaning day mode, until saveMode has stored a value.
	 */
	public static boolean getMode(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				THEME_SP_NAME, Context.MODE_APPEND);
		return pref.getBoolean(KEY_MODE, false);
	}
	
	public static boolean getMode() {
		return getMode(ResourceManagerUtils.getAppContext());
	}

	/**
	 * Resolves one color per key in a switch. Resource-backed keys choose between a night and a
	 * day color resource, and the others choose between two literals. For example,
	 * COLOR_KEY_LISTVIEW_BG with isNight true gives 0xff151515, and with isNight false gives
	 * 0xfff0f0f0.
	 */
	public static int getColor(Resources res, int key, boolean isNight) {
		int color = 0;
		switch (key) {
		case COLOR_KEY_APP_BG:// 首页公共背景
			color = res.getColor(isNight ? R.color.night_color_normal_bg : R.color.color_normal_bg);
			break;
		case COLOR_KEY_TAB_BAR_TITLE_N:// 未选中tab文字颜色
			color = isNight ? 0xff999999 : 0xff000000;
			break;
		case COLOR_KEY_TAB_BAR_TITLE_S:// 选中tab文字颜色
			color = isNight ? 0xffadadad : 0xffffffff;
			break;
		case COLOR_KEY_LISTVIEW_BG:// listview 背景颜色
			color = isNight ? 0xff151515 : 0xfff0f0f0;
			break;
		case COLOR_KEY_LISTVIEW_TEXT:// 首页listview非选中 text颜色
			color = isNight ? 0xff999999 : 0xff000000;
			break;
		case COLOR_KEY_LISTVIEW_TEXT_HIGHT:// 首页listview 选中consts 颜色
			color = isNight ? 0xff6e6e6e : 0xff808080;
			break;
		case COLOR_KEY_ITEM_NEWS_TITLE:// 资讯标题文字文字颜色
			color = isNight ? 0xff999999 : 0xff000000;
			break;
		// The abstract, time and read-state keys fall through to one shared pair of colors.
		case COLOR_KEY_ITEM_NEWS_ABSTRACT:// 资讯摘要文字文字颜色
		case COLOR_KEY_ITEM_NEWS_TIME:// 资讯时间文字颜色
		case COLOR_KEY_ITEM_NEWS_READ:// 资讯文字已读颜色
			color = isNight ? 0xff686868 : 0xff808080;
			break;
		case COLOR_KEY_SLIDABLE_LIST_HEADER_BG:// 日增仓分析背景
			color = isNight ? 0xff292929 : 0xffd7d7d7;
			break;
		case COLOR_KEY_SLIDABLE_LIST_HEADER_TITLE:// 日增仓分析标题
			color = isNight ? 0xff8a8a8a : 0xff000000;
			break;
		case COLOR_KEY_SLIDABLE_LIST_UP:// listView中涨的颜色
			color = res.getColor(isNight ? R.color.night_color_drgable_listview_red : R.color.color_drgable_listview_red);
			break;
		case COLOR_KEY_SLIDABLE_LIST_DOWN:// listView中跌的颜色
			color = res.getColor(isNight ? R.color.night_color_drgable_listview_green : R.color.color_drgable_listview_green);
			break;
		case COLOR_KEY_SLIDABLE_LIST_UNCHANGE:// listView中不变的颜色
			color = res.getColor(isNight ? R.color.night_color_drgable_listview_black : R.color.color_drgable_listview_black);
			break;
		case COLOR_KEY_SLIDABLE_LIST_ITME_TITLE:// listView中文字颜色
			color = res.getColor(isNight ? R.color.night_color_drgable_listview_name : R.color.color_drgable_listview_name);
			break;
		case COLOR_KEY_SLIDABLE_LIST_ITME_SUBTITLE:// listView中文字颜色
			color = res.getColor(isNight ? R.color.night_color_drgable_listview_code : R.color.color_drgable_listview_code);
			break;
		case COLOR_KEY_SLIDABLE_LIST_ZDF_TEXT:// listView中百分比文字颜色
			color = res.getColor(isNight ? R.color.night_color_drgable_listview_black : R.color.white);
			break;
		case COLOR_KEY__TIMEIMAGE_BAOJIA_TITLE:// 报价标题颜色
			color = isNight ? 0xff8a8a8a : 0xff747474;
			break;
		case COLOR_KEY_TIME_SELECTER_BTN_BG:// 选中按钮背景颜色
			color = isNight ? 0xff505050 : 0xff616161;
			break;
		case COLOR_KEY_TIME_SELECTER_BTN_TEXT_N:// 未选中按钮文字颜色
			color = isNight ? 0xff999999 : 0xff000000;
			break;
		case COLOR_KEY_TIME_SELECTER_BTN_TEXT_S:// 选中按钮背景文字颜色
			color = isNight ? 0xffcccccc : 0xffffffff;
			break;
		case COLOR_KEY_TIME_PERIOD_BORDER:// 时间段border颜色
			// The condition is negated in this case and the three after it, so the first literal
			// is the day value: isNight false gives 0xffc5c5c5.
			color = !isNight ? 0xffc5c5c5 : 0xff000000;
			break;
		case COLOR_KEY_TIME_PERIOD_BG:// 时间段背景颜色
			color = !isNight ? 0xffe9e9e9 : 0xff292929;
			break;
		case COLOR_KEY_SECTION_BG:// 分隔栏背景
			color = !isNight ? 0xffeae9e9 : 0xff292929;
			break;
		case COLOR_KEY_SECTION_TITLE:// 分隔栏文字颜色
			color = !isNight ? 0xff878686 : 0xff8a8a8a;
			break;
		case COLOR_KEY_TOP_TEXT:// 顶部文字颜色
			// The same opaque white is used in both modes.
			color = 0xffffffff;
			break;
		case COLOR_KEY_RED_BTN_BG:// 红色按钮背景颜色
			color = isNight ? 0xff750101 : 0xffa70101;
			break;
		default:
			// Unlisted keys, including COLOR_KEY_TAB_BAR_TITLE_SELECTOR, return opaque white
			// instead of failing.
			color = 0xffffffff;
			break;
		}
		return color;
	}

	public static int getColor(Context context, int key, boolean isNight) {
		return getColor(context.getResources(), key, isNight);
	}
	/**
	 * Reads the stored mode from preferences on every call.
	 */
	public static int getColor(Context context, int key) {
		return getColor(context.getResources(), key, getMode(context));
	}

	/**
	 * Only COLOR_KEY_TAB_BAR_TITLE_SELECTOR is handled, and its selector is loaded from a drawable
	 * resource id. Any other key returns null, so callers must check the result.
	 */
	public static ColorStateList getColorSelector(Resources res, int key,boolean isNight) {
		ColorStateList css = null;
		switch (key) {
		case COLOR_KEY_TAB_BAR_TITLE_SELECTOR:
			css = res.getColorStateList(isNight ? R.drawable.night_minitabcolorselector
					: R.drawable.minitabcolorselector);
			break;
		}
		return css;
	}

	public static ColorStateList getColorSelector(int key,boolean isNight) {
		// Falls back to the current activity's application context when no app context has been
		// set. If both are unset, this throws a NullPointerException.
		Context appContext=ResourceManagerUtils.getAppContext();
		if(appContext==null){
		   appContext=ResourceManagerUtils.getActivity().getApplicationContext();
		}
		return getColorSelector(appContext.getResources(), key,isNight);
	}

	public static ColorStateList getColorSelector(int key) {
		Context appContext=ResourceManagerUtils.getAppContext();
		if(appContext==null){
		   appContext=ResourceManagerUtils.getActivity().getApplicationContext();
		}
		return getColorSelector(appContext.getResources(), key,
				getMode(appContext));
	}
	
	
	/**
	 * Reads the stored mode and delegates to the flag-based overload.
	 */
	public static int getDrawableRes(Context context,int key){
		return getDrawableRes(key, getMode(context));
	}
	
	public static int getDrawableRes(int key, boolean isNight) {
		// -1 marks an unhandled key; getDrawable treats any id of zero or below as having no
		// drawable.
		int imgRes = -1;
		switch (key) {
		case IMAGE_KEY_LIST_DIVIDER:
			imgRes = isNight? R.drawable.night_divider: R.drawable.divider;
			break;
		case IMAGE_KEY_TAB_BAR_BG:// tab栏背景
			imgRes = isNight ? R.drawable.night_tabbar_bg
					: R.drawable.tabbar_bg;
			break;			
		}
		return imgRes;
	}
	
	public static Drawable getDrawable(Resources res, int key,boolean isNight) {
		Drawable dra = null;
		int imgRes=getDrawableRes(key, isNight);
		// The guard keeps -1 away from Resources.getDrawable, which would throw
		// Resources.NotFoundException for an unknown id.
		if(imgRes>0){
			dra = res.getDrawable(imgRes);
		}
		return dra;
	}
	public static Drawable getDrawable(Context context, int key,boolean isNight) {
		return getDrawable(context.getResources(), key,isNight);
	}
	public static Drawable getDrawable(Context context, int key) {
		return getDrawable(context.getResources(), key,getMode(context));
	}
}
