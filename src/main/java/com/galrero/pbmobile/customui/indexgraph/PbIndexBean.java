/*
 * Holds one indicator's configuration as parsed from the index config JSON: category type, ids and
 * names, display decimals, default and user parameter strings, parameter hints, output ids and
 * kinds, and horizontal line levels. The string "EMPTY" is the IndexId of the no-indicator entry.
 * The static helpers convert between it and the label 无指标. Beans compare equal when their IndexId
 * strings match.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.List;

/**
 * 定义所有指标公用的参数
 */
public class PbIndexBean {

	public static final int TYPE_TITLE = -1;//分类标题
	public static final  int TYPE_MAIN_INDICATOR = 0;//在主图上显示的指标
	public static final  int TYPE_SUB_INDICATOR = 1;//在附图上显示的指标
	public static final  int TYPE_KLINE_FORM = 2;//K线形态

	/**
	 * Values found in OutputType lists; "L" is the plain line used by default.
	 */
	public interface OUTPUT_TYPE {
		public static final String CIRCLEDOT = "CIRCLEDOT";// 圆点
		public static final String COLORSTICK = "COLORSTICK";// 柱
		public static final String VOLSTICK = "VOLSTICK";// 柱
		public static final String DEFAULT_LINE = "L";// 线段
	}

	/**
	 * One of the TYPE_ constants; PbIndexManager sets 0 for main-chart and 1 for sub-chart
	 * entries.
	 */
	public int type;
	public String IndexId; // 指标位置ID	指标的英文名称主要作为指标的定位
	public String IndexName; // 指标名称	指标的中文名
	public int       decimal;// 显示小数位

	// 指标参数
	public List<String> DefaultParams;// 缺省参数
	/**
	 * Starts as a separate list parsed from the same DefaultParams entry and is later replaced by
	 * the user's saved values.
	 */
	public List<String> UserParams;// 用户修改后参数
	// 参数提示
	public List<String> PrevHint;// 前参数提示
	public List<String> NextHint;// 后参数提示
	// 指标定义
	public List<String> OutputId;// 输出ID 例输出变量ID，即DIF，DEA
	public List<String> OutputType;// 输出类型 例如采用线段类型（L）表示线段
	// “L表示线段
	// COLORSTICK代表柱形图”
	public List<String> HorizontalLines;//水平线

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isMainIndicator() {
		return type == TYPE_MAIN_INDICATOR;
	}

	public boolean isSubIndicator() {
		return type == TYPE_SUB_INDICATOR;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof PbIndexBean)) {
			return false;
		}
		PbIndexBean compare = (PbIndexBean) o;
		// Identity is IndexId alone, so beans with different params or names still compare equal;
		// the other bean's IndexId must not be null.
		return compare.IndexId.equals(this.IndexId);
	}

	public void setIndexId(String IndexId) {
		this.IndexId = IndexId;
	}

	public String getIndexId() {
		return this.IndexId;
	}

	/**
	 * Maps the label 无指标 to "EMPTY" and passes any other id, including null, through unchanged.
	 */
	public static String getEnglishIndexIdByChinese(String IndexId) {
		String englishIndexId = "EMPTY";
		if (!"无指标".equals(IndexId)) {
			englishIndexId = IndexId;
		}
		return englishIndexId;
	}

	/**
	 * Prefers the display name, and if it is null or empty falls back to IndexId, turning "EMPTY"
	 * back into 无指标; the instance getIndexName applies the same rule.
	 */
	public static String getIndexNameByIndexId(PbIndexBean indexBean) {
		if (!TextUtils.isEmpty(indexBean.IndexName)) {
			return indexBean.IndexName;
		}

		String name = indexBean.IndexId;
		if ("EMPTY".equals(name)) {
			name = "无指标";
		}
		return name;
	}

	public String getIndexName() {
		if (!TextUtils.isEmpty(IndexName)) {
			return IndexName;
		}

		String name = IndexId;
		if ("EMPTY".equals(name)) {
			name = "无指标";
		}
		return name;
	}

	/**
	 * Only the no-indicator entry is reported as not configurable; null counts as enabled.
	 */
	public static boolean isSetEnable(String IndexId) {
		if("EMPTY".equals(IndexId)){
			return false;
		}
		return true;
	}

	public void setDefaultParams(List<String> DefaultParams) {
		this.DefaultParams = DefaultParams;
	}

	public List<String> getDefaultParams() {
		return this.DefaultParams;
	}

	public void setUserParams(List<String> UserParams) {
		this.UserParams = UserParams;
	}

	public List<String> getUserParams() {
		return this.UserParams;
	}

	public void setPrevHint(List<String> PrevHint) {
		this.PrevHint = PrevHint;
	}

	public List<String> getPrevHint() {
		return this.PrevHint;
	}

	public void setNextHint(List<String> NextHint) {
		this.NextHint = NextHint;
	}

	public List<String> getNextHint() {
		return this.NextHint;
	}

	public void setOutputId(List<String> OutputId) {
		this.OutputId = OutputId;
	}

	public List<String> getOutputId() {
		return this.OutputId;
	}

	public void setOutputType(List<String> OutputType) {
		this.OutputType = OutputType;
	}

	public List<String> getOutputType() {
		return this.OutputType;
	}

	public void setHorizontalLines(List<String> HorizontalLines) {
		this.HorizontalLines = HorizontalLines;
	}

	public List<String> getHorizontalLines() {
		return this.HorizontalLines;
	}

	/**
	 * Converts each level string with PbSTD.StringToDouble; without a list an empty array is
	 * returned, so callers can loop without a null check.
	 */
	public double[] getHorizontalLinesArray() {
		if (HorizontalLines == null) {
			return new double[0];
		}
		double[] arr = new double[HorizontalLines.size()];
		for (int i = 0; i < HorizontalLines.size(); i++) {
			arr[i] = PbSTD.StringToDouble(HorizontalLines.get(i));
		}
		return arr;
	}
}
