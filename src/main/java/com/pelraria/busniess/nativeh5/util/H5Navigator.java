/*
 * Entry points that start the main screen, the H5 screens and the pay screen. Each URL opener
 * first offers the URL to H5CacheUtils, which keeps it only if no URL is cached yet. It then
 * starts the matching activity with the URL as an extra.
 */
package com.pelraria.busniess.nativeh5.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelraria.business.ServerUrls;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.nativeh5.view.activity.CommonH5Activity;
import com.pelraria.busniess.nativeh5.view.activity.NoTitleH5Activity;
import com.pelraria.busniess.pay.PayH5Activity;

public class H5Navigator {

	/**
	 * 打开主页
	 */
	public static void openMain(Context context) {
		// Opens the main screen with the launcher flag off and no extras.
		openMainWithFlag(context, false);
	}
	
	/**
	 * 打开主页
	 */
	public static void openMainWithFlag(Context context, boolean isShowLauncher) {
		startMain(context, isShowLauncher, null);
	}

	/**
	 * 跳转到主页
	 */
	public static void startMain(Context context, boolean isShowLauncher,
			Bundle bundle) {
		MainActivity.start(context, isShowLauncher, bundle);
	}
	/**
	 * 打开url
	 */
	public static void openUrl(Context context, String url) {
		H5CacheUtils.setCachedUrl(url);

		Intent intent = new Intent(context, CommonH5Activity.class);
		intent.putExtra(CommonH5Activity.URL, url);
		// Starting an activity from a context that is not an Activity, such as an Application or
		// Service, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开不带标题的url
	 */
	public static void openUrlNoTitle(Context context, String url,
			boolean defaultBack) {
		H5CacheUtils.setCachedUrl(url);

		Intent intent = new Intent(context, NoTitleH5Activity.class);
		// The URL extra uses CommonH5Activity's key for this activity too.
		intent.putExtra(CommonH5Activity.URL, url);
		intent.putExtra(NoTitleH5Activity.DEFAULT_BACK, defaultBack);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开url
	 */
	public static void openUrlWithTitleFlag(Context context, boolean hideTitle,
			String url) {
		H5CacheUtils.setCachedUrl(url);

		Intent intent = new Intent(context, CommonH5Activity.class);
		intent.putExtra(CommonH5Activity.URL, url);
		// hideTitle is passed under NO_TITLE for the screen to read.
		intent.putExtra(CommonH5Activity.NO_TITLE, hideTitle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openPay(Context context) {
		// The pay screen opens at the root HTML URL from ServerUrls.
		PayH5Activity.start(context, ServerUrls.htmlRootUrl);
	}
}
