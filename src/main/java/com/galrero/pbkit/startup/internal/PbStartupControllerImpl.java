/*
 * Builds and runs the app's startup task graph and relays its progress, upgrade prompts and
 * completion to a UI listener. init stores the listener and context and initializes the upgrade
 * manager, so it has to run before configStartupTaskAndStart. That method puts home-decoration,
 * batch-download, optional config-center and upgrade tasks into one project and hands it to the
 * task manager. Two inner listeners turn task callbacks and upgrade states into UI progress and
 * dialogs. The user's dialog choices come back through handleAction and go on to the upgrade
 * manager.
 */
package com.galrero.pbkit.startup.internal;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.startup.PbIStartupTaskListener;
import com.galrero.pbkit.startup.PbStartBatchDownloadTask;
import com.galrero.pbkit.startup.PbStartConfigCenterTask;
import com.galrero.pbkit.startup.PbStartHomeDecorateTask;
import com.galrero.pbkit.startup.PbStartUpgradeTask;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.startup.task.OnPbGetMonitorRecordCallback;
import com.galrero.pbkit.startup.task.OnPbProjectExecuteListener;
import com.galrero.pbkit.startup.task.PbAlphaManager;
import com.galrero.pbkit.startup.task.PbProject;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.pbkit.upgrade.PbIUpgradeStateListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.Map;

import net.minidev.json.JSONObject;

public class PbStartupControllerImpl implements PbStartupController
{

	private static final String TAG = "PbStartupControllerImpl";

	/**
	 * Set in init and used to get the task manager when the project starts.
	 */
	private Context context;

	private PbStartupUIListener uiListener;
	/**
	 * Created anew on each configStartupTaskAndStart call and shared by the batch-download and
	 * config-center tasks.
	 */
	private StartupTaskListener taskListener;

	@Override
	public void init(PbStartupUIListener uiListener, Context context)
	{
		this.uiListener= uiListener;
		// Hands this controller to the UI listener; uiListener is dereferenced here, so it must
		// not be null.
		this.uiListener.init(this);
		this.context = context;

		//升级模块初始化
		PbUpgradeManager.getInstance().initialize(this.context);

	}


	@Override
	public void handleAction(STARTUP_ACTION action, int progress, boolean isRight)
	{
		// Only the five upgrade-dialog choices are forwarded, with progress and isRight passed
		// through unchanged; every other action is ignored.
		switch (action)
		{
			case PB_UPGRADE_RES_IGNORE:
			case PB_UPGRADE_RES_CONFIRM:
			case PB_APK_UPGRADE_FORCE_CONFIRM:
			case PB_APK_UPGRADE_UNFORCE_CANCEL:
			case PB_APK_UPGRADE_UNFORCE_CONFIRM:
				PbUpgradeManager.getInstance().handleAction(action, progress, isRight);
				break;
		}
	}


	@Override
	public void configStartupTaskAndStart(boolean isSupportConfigCenter)
	{
		PbProject.Builder builder = new PbProject.Builder();

		taskListener = new StartupTaskListener();

		//添加首页装修
		if(!PbGlobalData.getInstance().isAPPPoboZSCF())
		{
			PbStartHomeDecorateTask homeDecorateTask = new PbStartHomeDecorateTask(PB_TASK_HOME_DECORATE);
			builder.add(homeDecorateTask);
		}

		PbStartBatchDownloadTask batchDownloadTask = new PbStartBatchDownloadTask(PB_TASK_BATCH_DOWNLOAD,taskListener);
		builder.add(batchDownloadTask);

		// The upgrade task is ordered after both config center and batch download when config
		// center is supported, and otherwise after batch download alone.
		if(isSupportConfigCenter)
		{
			PbStartConfigCenterTask configTask = new PbStartConfigCenterTask(PB_TASK_CONFIGCENTER,taskListener);
			builder.add(configTask);

			builder.add(new PbStartUpgradeTask(PB_TASK_UPGRADE,new UpgradeStateListener())).after(configTask, batchDownloadTask);
		}
		else
		{
			builder.add(new PbStartUpgradeTask(PB_TASK_UPGRADE,new UpgradeStateListener())).after(batchDownloadTask);
		}

		builder.setProjectName("pobostartup");
		builder.setOnProjectExecuteListener(new OnPbProjectExecuteListener()
		{

			@Override
			public void onProjectStart()
			{
				PbLog.d(TAG, "ProjectExecuteListener onProjectStart ");
			}

			@Override
			public void onTaskFinish(String taskName)
			{
				PbLog.d(TAG, "ProjectExecuteListener onTaskFinish " + taskName);

				if(uiListener!=null)
				{
					uiListener.onTaskFinish(taskName);
				}

			}

			@Override
			public void onProjectFinish()
			{

				PbLog.d(TAG, "ProjectExecuteListener onProjectFinish ");

				//ConfigJson所有参数合并
				JSONObject localConfigJson = PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).readConfigCenterInPbRes();
				PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).compareAndCacheInGlobalData(localConfigJson,PbGlobalData.getInstance().getConfigCenterJson());

				if(PbGlobalData.getInstance().isAPPPoboZSCF())
				{
					//机构服务器处理，失败时最多重试3次
					boolean bConnected = false;
					int nConnectedTimes = 0;
					// Each loop makes at most three attempts and stops at the first success; if
					// all three fail, the result is dropped and startup still finishes. For
					// example, failing twice and then succeeding makes three calls.
					while (!bConnected && nConnectedTimes < 3)
					{
						bConnected = PbJgManager.getInstance().processJGTradeServer(PbJgManager.getInstance().getChosenJGID());
						nConnectedTimes++;
					}
					nConnectedTimes = 0;
					bConnected = false;
					while (!bConnected && nConnectedTimes < 3)
					{
						bConnected = PbJgManager.getInstance().processJGYTZServer(PbJgManager.getInstance().getChosenJGID());
						nConnectedTimes++;
					}
					// The trade-market step runs only when isAppHKWaiPanPublic also holds.
					if (PbGlobalData.getInstance().isAppHKWaiPanPublic())
					{
						nConnectedTimes = 0;
						bConnected = false;
						while (!bConnected && nConnectedTimes < 3)
						{
							bConnected = PbJgManager.getInstance().processJGTradeMarket(PbJgManager.getInstance().getChosenJGID());
							nConnectedTimes++;
						}
					}
				}


				// Reached after the server steps, so the UI sees startup finish only once they
				// have returned.
				if(uiListener!=null)
				{
					uiListener.onStartupFinish();
				}


			}
		});
		builder.setOnGetMonitorRecordCallback(new OnPbGetMonitorRecordCallback()
		{
			@Override
			public void onGetTaskExecuteRecord(Map<String, Long> taskExecuteRecord)
			{
				/**
				 * 任务级别的执行时耗监控信息
				 */
			}
			@Override
			public void onGetProjectExecuteTime(long time)
			{
                /**
                 * 项目工程级别的执行时耗
                 */
			}
		});

		// The built project is registered before start, so start has it to run.
		PbAlphaManager.getInstance(context).addProject(builder.create());

		PbAlphaManager.getInstance(context).start();
	}

	@Override
	public boolean onBackPressed()
	{

		return false;
	}

	private class UpgradeStateListener implements PbIUpgradeStateListener
	{

		@Override
		public void onStart()
		{
			if (uiListener != null)
			{
				// Upgrade start reports progress 30, after config-center finish at 10 and
				// batch-download finish at 20.
				uiListener.onStartupProcess(STARTUP_ACTION.PB_UPGRADE_START, STARTUP_STATE.START_UPGRADE, 30);
			}
		}

		@Override
		public void onUpgradeStateChanged(int state,String updateTip, PbUpgradeManager.PbUpdateInfo updateInfo, boolean isShowResUpdateTip, int updateSize)
		{
			// Codes 1010, 1011 and 1012 open the resource, optional-APK and forced-APK upgrade
			// dialogs; any other code does nothing.
			switch (state)
			{
				case 1010:
				{
					uiListener.showDialog(Dialog.RES_UPGRADE_DIALOG,updateTip, updateInfo,isShowResUpdateTip,updateSize);
				}
				break;

				case 1011:
				{
					uiListener.showDialog(Dialog.APK_UPGRADE_UNFORCE_DIALOG,updateTip, updateInfo,isShowResUpdateTip,updateSize);
				}

				break;
				case 1012:
				{
					uiListener.showDialog(Dialog.APK_UPGRADE_FORCE_DIALOG,updateTip, updateInfo,isShowResUpdateTip,updateSize);
				}
				break;

				default:
					break;
			}
		}

	}

	private class StartupTaskListener implements PbIStartupTaskListener
	{

		@Override
		public void onProcess(STARTUP_ACTION action, STARTUP_STATE state, int percentage)
		{
			// Config-center and batch-download progress go to the UI unchanged; batch download
			// then falls through into the home-decoration case, which only breaks, and home
			// decoration reports nothing.
			switch (action)
			{
				case PB_CONFIG_CENTER:
				{
					if(uiListener!=null)
					{
						uiListener.onStartupProcess(action,state,percentage);
					}
				}
				break;
				case PB_BATCH_DOWNLOAD:
				{
					if(uiListener!=null)
					{
						uiListener.onStartupProcess(action,state,percentage);
					}
				}
				case PB_HOMEPAGER_DECORATION:
					break;
				default:
					break;
			}
		}

		/**
		 * Success and failure are not passed to the UI, so progress stays at the last onProcess or
		 * onFinish value.
		 */
		@Override
		public void onSuccess(STARTUP_ACTION action)
		{

		}

		@Override
		public void onFailure(STARTUP_ACTION action, int errCode, String errInfo)
		{

		}

		@Override
		public void onFinish(STARTUP_ACTION action)
		{
			// Completion maps to fixed progress: config center 10 and batch download 20; other
			// actions are ignored.
			switch (action)
			{
				case PB_CONFIG_CENTER:
				{

					if(uiListener!=null)
					{
						uiListener.onStartupProcess(action,STARTUP_STATE.START_UPGRADE_CONFIGCENTER_FINISH,10);
					}


				}
				break;

				case PB_BATCH_DOWNLOAD:
				{

					if(uiListener!=null)
					{
						uiListener.onStartupProcess(action,STARTUP_STATE.START_UPGRADE_BATCH_FINISH,20);
					}

				}
				break;

				default:
					break;
			}
		}
	}


}
