/*
 * One tier of the tiered list in MainElectricInfo, kept as strings: its position, its quantity cap
 * and three remark texts. Values are stored exactly as given, with no parsing.
 */
package com.Android.elecfeeinfosystem.entity;

// 阶梯电量的一档
public class StageElectricUnit {
	private String sort;// 档次
	private String value;// 档次电量上限
	private String remark1;
	private String remark2;
	private String remark3;

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public String getRemark3() {
		return remark3;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}
}
