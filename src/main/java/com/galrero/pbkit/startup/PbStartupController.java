/*
 * Defines the startup controller contract: task names, progress states with their display text,
 * upgrade dialog kinds and the actions that drive startup, plus the calls that initialize the
 * controller, feed it user actions and build and start the task graph.
 */
package com.galrero.pbkit.startup;

import android.content.Context;

public interface PbStartupController
{

	//app-startup 任务列表
	String PB_TASK_PRIVACY_POLICY="PrivacyPolicy";
	String PB_TASK_WELCOME="Welcome";
	String PB_TASK_PERMISSION_REQ="PermissionReq";
	String PB_TASK_APPINIT="AppInit";
	String PB_TASK_CONFIGCENTER="ConfigCenter";
	String PB_TASK_BATCH_DOWNLOAD="BatchDownload";
	String PB_TASK_HOME_DECORATE = "HomeDecorate";
	String PB_TASK_UPGRADE="Upgrade";
	String PB_TASK_REGISTER="Register";
	String PB_TASK_HQ="HQ";

	/**
	 * Each state carries the status text shown to the user, which getName returns.
	 */
	public enum STARTUP_STATE
	{
		START_PRECHECK_JGLIST("正在检查资源..."),
		START_INIT("正在检查资源更新..."),
		START_UPGRADE_CONFIGCENTER("资源下载更新."),
		START_UPGRADE_CONFIGCENTER_FINISH("资源下载更新.."),
		START_UPGRADE_BATCH("资源下载更新..."),
		START_UPGRADE_BATCH_FINISH("资源下载更新...."),
		START_UPGRADE("资源下载更新....."),
		START_REGISTER("正在认证账号..."),
		START_HQ_BEGIN("开始行情登录..."),
		START_HQS_COM_CONNECTING("正在连接行情服务器..."),
		START_HQS_COM_CONNECT("正在下载市场信息..."),
		START_HQS_COM_MKTREADY("市场信息就绪..."),
		START_HQS_COM_CODEREADY("正在下载码表..."),
		START_HQS_COM_SRVREADY("正在加载页面..."),
		START_APP_LAUNCH("程序正在启动..."),
		;
		private final String name;

		public String getName()
		{
			return this.name;
		}

		private STARTUP_STATE(String s)
		{
			name = s;
		}
	}

	/**
	 * The controller picks one of these from the upgrade state code it receives.
	 */
	public enum Dialog
	{
		RES_UPGRADE_DIALOG, APK_UPGRADE_UNFORCE_DIALOG, APK_UPGRADE_FORCE_DIALOG,
	}


	public enum STARTUP_ACTION
	{
		PB_APP_RES_INIT,//应用初始化

		PB_ANDROID_PERMISSION_REQ,//安卓系统权限申请

		PB_CONFIG_CENTER,//配置中心

		PB_BATCH_DOWNLOAD, //资源静默下载（分批）

		PB_HOMEPAGER_DECORATION,//首页装修

		PB_UPGRADE_START,//升级开始

		PB_UPGRADE_RES_IGNORE,//用户忽略升级

		PB_UPGRADE_RES_CONFIRM,//用户确认升级

		PB_APK_UPGRADE_UNFORCE_CANCEL,//非强制客户端升级用户忽略

		PB_APK_UPGRADE_UNFORCE_CONFIRM,//非强制客户端升级用户确认

		PB_APK_UPGRADE_FORCE_CONFIRM,//强制客户端升级用户确认

		PB_UPGRADE_FINISH,//升级完毕

		PB_REGISTER,//应用注册

		PB_HQ_LOGIN,//行情登录

		PB_HQ_DATA_REQ,//请求行情数据

		PB_APP_FIRST_LAUNCH_GUIDE,//App首次运行用户引导

		PB_APP_PRIVACY_POLICY,//应用隐私政策

	}

	/**
	 * Must run before configStartupTaskAndStart, which relies on the listener and context stored
	 * here.
	 */
	public void init(PbStartupUIListener uiListener, Context context);

	public void handleAction(PbStartupController.STARTUP_ACTION action, int progress, boolean isRight);

	public void configStartupTaskAndStart(boolean isSupportConfigCenter);

	boolean onBackPressed();


}
