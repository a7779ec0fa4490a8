/*
 * Mutable static defaults for environment and platform. PbDeviceLibVersion reads them only when an
 * instance is constructed.
 */
package com.galrero.uimanager.data.penetrating;

public class PbDeviceLibEnvi {

    /**
     * 环境定义：
     *
     * 1.	PB（项目기획，开发）
     *
     * 2.	SC（测试）
     *
     * 3.	UAT（用户验收）
     *
     * 4.	PD（正式生产）
     */
    static public String ENVI = "SC";
    static public String PLAT = "ANDROID";
}
