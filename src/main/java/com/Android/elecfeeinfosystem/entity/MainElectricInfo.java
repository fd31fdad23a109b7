/*
 * Holds one account's yearly tiered electricity figures as plain strings: the annual total with
 * its remark, a top value with unit and remark, and the tiers as StageElectricUnit items. Every
 * field starts null and only the setters fill it; nothing here parses or checks the numbers.
 */
package com.Android.elecfeeinfosystem.entity;

import java.util.List;

// 综合查询电量（阶梯电量）信息
public class MainElectricInfo {
	private String ucode;// 户号
	private String batteryValue;// 年度累计电量
	private String batteryRemark;
	private String topValue;
	private String topUnit;
	private String topRemark;
	/**
	 * The list is stored and returned as the same reference, so later changes through either side
	 * show up here.
	 */
	private List<StageElectricUnit> batteryDetialList;// 各档阶梯

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	public String getBatteryValue() {
		return batteryValue;
	}

	public void setBatteryValue(String batteryValue) {
		this.batteryValue = batteryValue;
	}

	public String getBatteryRemark() {
		return batteryRemark;
	}

	public void setBatteryRemark(String batteryRemark) {
		this.batteryRemark = batteryRemark;
	}

	public String getTopValue() {
		return topValue;
	}

	public void setTopValue(String topValue) {
		this.topValue = topValue;
	}

	public String getTopUnit() {
		return topUnit;
	}

	public void setTopUnit(String topUnit) {
		this.topUnit = topUnit;
	}

	public String getTopRemark() {
		return topRemark;
	}

	public void setTopRemark(String topRemark) {
		this.topRemark = topRemark;
	}

	public List<StageElectricUnit> getBatteryDetialList() {
		return batteryDetialList;
	}

	public void setBatteryDetialList(List<StageElectricUnit> batteryDetialList) {
		this.batteryDetialList = batteryDetialList;
	}
}
