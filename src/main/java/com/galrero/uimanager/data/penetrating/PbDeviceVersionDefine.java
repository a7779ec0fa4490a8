/*
 * Holds the string constants that the per-desk version classes copy into their fields, grouped by
 * kind with one member per desk type. VERSION, PUBLISHDAY and MD5Info are deprecated but are still
 * read by those constructors. SHA1 and MD5Info have no FC member.
 */
package com.galrero.uimanager.data.penetrating;

public class PbDeviceVersionDefine {

	public static final String FILE_PREFIX = "infoCollection";



	public interface PLATFORM {
		String ANDROID ="ANDROID";
	}

	/**
	 * 柜台类型
	 */
	public interface DESK {
		String CTP ="CTP";
		String HS = "HS";
		String DD = "DD";
		String JSD = "JSD";
		String FM = "FM";
		/**
		 * The only DESK member whose value differs from its own name.
		 */
		String FC = "DFITC";

	}

	public interface SC {
		String FZ = "FZ";
		String SC = "SC";
	}

	public interface NEWPUBLISHDAY {
		String CTP ="20190801";
		String HS = "20190718";
		String DD = "20191023";
		String JSD = "20190624";
		String FM = "20200430";
		String FC = "20211129";
	}

	@Deprecated
	public interface PUBLISHDAY {
		String CTP ="20190527";
		String HS = "20190718";
		String DD = "20190411";
		String JSD = "20190606";
		String FM = "20190626";
		String FC = "20201103";

	}

	@Deprecated
	public interface SHA1 {
		String CTP ="A05632907EE9A6DA276076AD27787768F2F107DD";
		String HS = "062975ee5fe5afb9f77462becaf009270e36f8ac";
		String DD = "ebc476c5dcc2ebb6bd19102b1a7e1503a1f95899";
		String JSD = "c132d850b56bcb163c3378b4deb0c75f1ad7534f";
		String FM = "83fe6db740595913b06551fe855701415feaa38b";

	}

	@Deprecated
	public interface MD5Info {
		String CTP ="815D95351D8D4F0FFC13D7B08980B1DE";
		String HS = "B2CD27FC346D8F75294EBB06951BE35C";
		String DD = "23730E75917D7C822F1B218A47C1CCDA";
		String JSD = "B8CB164A6C66C9B6F35116C7159337F8";
		String FM = "3B37B3245A11EDBAC86ED446FA5592ED";

	}
	/**
	 * Read together with NEWPUBLISHDAY by the version classes; CTP is the only entry set to "3".
	 */
	public interface NewVERSION {
		String CTP ="3";
		String HS = "2";
		String DD = "2";
		String JSD = "2";
		String FM = "2";
		String FC = "2";

	}

	@Deprecated
	public interface VERSION {
		String CTP ="2";
		String HS = "2";
		String DD = "1";
		String JSD = "1";
		String FM = "1";
		String FC = "1";

	}

}
