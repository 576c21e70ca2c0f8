/*
 * Holds scanner settings as plain fields with no checks or side effects; a caller fills one in
 * through the setters and other code reads it back through the getters.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import android.os.Bundle;

/**
 * scanner 配置类
 */
public class ScannerCfgEntity {
	private boolean isAutoFocus;//是否进行自动变焦
	private boolean isNeedPreview = true;//是否开启预览,用于扫描结果输出到外部设备
	private boolean isUsedFrontCcd; //是否使用前置摄像头扫描
	/**
	 * Starts null, so readers of getCustomBundle must handle null when no bundle was set. The
	 * setter keeps the caller's Bundle object itself, so later changes to that Bundle show through
	 * here.
	 */
	private Bundle mBundle = null; //用于拓展信息输出

//===========以下为连扫设置===========
	private boolean isBulkMode;//是否设置连扫模式
	private int interval; //扫描间隔，连续扫码状态下单个码读取结束到下一次开始读码期间的间隔时间（默认 0）


	public boolean isAutoFocus() {
		return isAutoFocus;
	}
	/**
	 * 是否进行自动变焦
	 * @param autoFocus  是
	 */
	public void setAutoFocus(boolean autoFocus) {
		isAutoFocus = autoFocus;
	}

	public boolean isNeedPreview() {
		return isNeedPreview;
	}
	/**
	 * 是否开启预览，用于扫描输出结果显示到外部设备
	 * @param needPreview  是，（默认true）
	 */
	public void setNeedPreview(boolean needPreview) {
		isNeedPreview = needPreview;
	}

	public Bundle getCustomBundle() {
		return mBundle;
	}
	/**
	 * 用于设置扩展信息，按需使用
	 * @param bundle 扩展信息
	 */
	public void setCustomBundle(Bundle bundle) {
		this.mBundle = bundle;
	}

	public boolean isBulkMode() {
		return isBulkMode;
	}

	/**
	 * 设置连扫模式。
	 * @param isSetMixedMode  是（默认为false)
	 */
	public void setBulkMode(boolean isSetMixedMode) {
		this.isBulkMode = isSetMixedMode;
	}

	public int getInterval() {
		return interval;
	}
	/**
	 * Any int is stored as given, including negative values; nothing here checks the range.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public boolean isUsedFrontCcd() {
		return isUsedFrontCcd;
	}

	public void setUsedFrontCcd(boolean usedFrontCcd) {
		isUsedFrontCcd = usedFrontCcd;
	}
}
