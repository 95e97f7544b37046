/*
 * Connects the game's login, payment, user-centre and exit flows to the UCGameSdk singleton and
 * reports the results back through the base class's onLogin, onPay, onLogout and onExit hooks.
 * onActivityCreate stores the activity in sContext. initSDK then reads the JSON config into the
 * cp/game id, notify URL and sandbox fields, and init starts the SDK on the UI thread. Only the
 * SDK's success callback sets mInit: login polls for it and enter refuses to run without it. SDK
 * calls are posted to the UI thread, so the int results returned here only show that a request was
 * queued, not how it ended.
 */
package com.alvelor.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.alvelor.base.ISdkPlatform;
import com.alvelor.impt.RelayNative;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class EYSdkPlatform extends ISdkPlatform
{
	public static final String TAG = "ALVELOR";
	
	/**
	 * Written in the SDK callback and polled by login on whatever thread calls it; volatile makes
	 * that write visible to the polling loop.
	 */
	private volatile boolean mInit = false;
	/**
	 * Set on login success and cleared by the SDK's logout notification; logout and the -600 login
	 * code depend on it.
	 */
	private boolean mbLogined = false;
	private boolean mbSandBox = false;
	private int mCpId = 0;
    private int mGameId = 0;
    private String mNotifyUrl = "";

	//读取SDK配置
	public void readConfig(String strInfo)
	{
		try
		{
			// Missing keys fall back to 0, "" or false through the opt getters; if the JSON does
			// not parse, the exception is swallowed and earlier values stay in place.
			JSONObject infoJson = new JSONObject(strInfo);
			mCpId = infoJson.optInt("cpId");
			mGameId = infoJson.optInt("gameId");
			mNotifyUrl = infoJson.optString("notifyUrl");
			mbSandBox = infoJson.optBoolean("sandbox");
		}
		catch (Exception e)
		{
		}
	}

	// Activity创建
	public void initSDK(Activity aActivity,String strInfo,Bundle savedInstanceState)
	{
		super.initSDK(aActivity, strInfo, savedInstanceState);
		
		//读取SDK配置
		readConfig(strInfo);
		
		// Runs after readConfig so the callback below sees the configured ids and sandbox flag.
		init(aActivity);
	}
	
	protected void init(Activity aActivity)
	{
		// After a successful init this returns at once, so the -10 handlers elsewhere only start a
		// new init while mInit is still false.
		if ((mInit) || (aActivity == null))
			return;	
		
		//UC SDK初始化
    	sContext.runOnUiThread(new Runnable()
        {	
			public void run()
			{
				Log.d(TAG, "initSDK calling...");

				try
                {
                    UCGameSdk ucsdk = UCGameSdk.defaultSdk();
                    GameParamInfo gp = new GameParamInfo();
                    gp.setEnablePayHistory(true);
                    gp.setEnableUserChange(true);

                    gp.setCpId(mCpId);
                    gp.setGameId(mGameId);
                    gp.setServerId(0);

                    gp.setOrientation(UCOrientation.PORTRAIT);

                    Log.d(TAG, "after gp values set");

                    Log.d(TAG, "will init SDK...");
                    // Sandbox mode gets DEBUG logging and also goes to initSdk as its debug flag;
                    // otherwise only warnings are logged.
                    UCLogLevel logLevel = UCLogLevel.WARN;
                    if (mbSandBox) {
                        logLevel = UCLogLevel.DEBUG;
                    }
                    ucsdk.initSdk(sContext, logLevel, mbSandBox, gp, new UCCallbackListener<String>() {

                        @Override
                        public void callback(int code, String msg) {
                            switch (code) {

                                // Code 0 means the SDK is ready; the logout listener is registered
                                // here because other SDK calls are only valid after init.
                                case 0:// 初始化成功,初始化后才能调用其他接口
                                    try {
										Log.d(TAG, "setLogoutNotifyListener...");
                                        UCGameSdk.defaultSdk().setLogoutNotifyListener(new UCCallbackListener<String>() {

                                            @Override
                                            public void callback(int statuscode, String data) {
                                                String s = "游戏接收到用户退出通知。" + data + statuscode;
                                                Log.e("UCGameSdk", s);
                                                // Status -10 retries init, 0 is a finished logout
                                                // that removes the float button and notifies the
                                                // game, and -2 asks this class to log out.
                                                if(statuscode == -10){
                                                    init(sContext);
                                                }

                                                if (statuscode == 0) {
                                                    mbLogined = false;
                                                    sContext.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            UCGameSdk.defaultSdk().destoryFloatButton(sContext);
                                                        }
                                                    });
                                                    onLogout();
                                                }

                                                if (statuscode == -2) {
                                                    logout();
                                                }
                                            }
                                        });
									} catch (UCCallbackListenerNullException e) {
										e.printStackTrace();
									}
                                    // Set even if registering the listener threw, so login and
                                    // enter still go ahead without logout notifications.
                                    mInit = true;

                                    break;

                                // Code -100 shows a modal dialog whose only button dismisses it
                                // and exits the app through RelayNative.
                                case -100:// 初始化失败
				    RelayNative.LogMsg("sdk init fail");
				    sContext.runOnUiThread(new Runnable()
			            {
				        public void run()
					{
				            AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
				            builder.setTitle(MResource.getIdByName(sContext, "string", "eyu_game_tip"));
				            builder.setMessage("初始化失败！");
				            builder.setNegativeButton(MResource.getIdByName(sContext, "string", "eyu_game_confirm"),
				            new DialogInterface.OnClickListener()
					    {
					        public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						        RelayNative.doExit();
					        }
				            });
				            // 显示确定Dialog
				            final AlertDialog noticeDialog = builder.create();
				            noticeDialog.show();
                                            // Not cancelable, so back or an outside tap cannot
                                            // dismiss it and the user has to exit.
                                            noticeDialog.setCancelable(false);

					}
				    });
                        break;
                            }
                        }
                    });

                    Log.d(TAG, "after init SDK invoked");
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    Log.e(TAG, e1.getMessage(), e1);
                    RelayNative.LogMsg("sdk init fail");
                }
            }
        });     	

	}

    public int login(String strInfo)
	{
		// Sleeps in 1 ms steps until the init callback sets mInit, so the call blocks for as long
		// as init has not succeeded.
		while (!mInit)
		{
			try
			{
				Thread.sleep(1);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		sContext.runOnUiThread(new Runnable()
        {
			public void run()
			{
				//在主线程中调用
				try
		        {
					UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>()
					{
						@Override
					    public void callback(int code, String msg) 
						{  
							Log.e("UCGameSdk", "UCGameSdk登录接口返回数据:code="+code+",msg="+msg);  
							if (code == 0)
							{// 登录成功
                                // On success the game gets a JSON string shaped
                                // {"getUid":{"sid":<session id>}}; if building it fails, loginInfo
                                // is sent empty.
                                JSONObject loginInfo = new JSONObject();
                                try {
                                    JSONObject getUid = new JSONObject();
                                    getUid.put("sid", UCGameSdk.defaultSdk().getSid());
                                    loginInfo.put("getUid", getUid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mbLogined = true;
                                onLogin(0, loginInfo.toString());
                                //登录成功后创建并显示悬浮按钮
                                sContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
										UCGameSdk.defaultSdk().createFloatButton(sContext);
                                        UCGameSdk.defaultSdk().showFloatButton(sContext, 100, 50);
                                    }
                                });
							}
						
						if (code == -10) {
							init(sContext);
						}

						// Code -600 reports failure with onLogin(-1, "") only if no login has
						// succeeded yet, so an earlier session is not reported as failed.
						if (code == -600) {
							if (!mbLogined)
								onLogin(-1, "");
						}
					};
				};
				
				UCGameSdk.defaultSdk().login(loginCallbackListener);  
				}
				catch (UCCallbackListenerNullException e)
				{
					e.printStackTrace();
				}
			}
		});
		// Returns 0 once the request is posted; the real result arrives later through onLogin.
		return 0;
    	
    }

	//是否已经登陆 
	public boolean isLogined()
	{
		return mbLogined;
	}

	//获取登陆信息后
	public void loginComplete(String strData)
	{
		super.loginComplete(strData);
		
		//上传额外数据
		submitExtendData();
	}

	//发送角色信息成功
	public void sendPlayerInfo(String strInfo)
	{
        Log.d(TAG, strInfo);
		super.sendPlayerInfo(strInfo);
		
		//上传额外数据
		submitExtendData();
	}
	
	//上传额外数据
	private void submitExtendData()
	{
		try
		{
			JSONObject jsonExData = new JSONObject();
			
			// Sends role details as SDK extend data after login completes and after player info is
			// sent; any failure, including a server id that is not an integer, is dropped
			// silently.
			jsonExData.put("roleId",mLoginInfo.strAccountId); 
			jsonExData.put("roleName", mLoginInfo.strUserName); 
			jsonExData.put("roleLevel", mLoginInfo.strUserLevel);
			jsonExData.put("zoneId", Integer.valueOf(mLoginInfo.strServerId)); 
			jsonExData.put("zoneName", mLoginInfo.strServerName);
			// Converts milliseconds to seconds by integer division, e.g. lTime 1500000 gives 1500.
			jsonExData.put("roleCTime", mLoginInfo.lTime/1000); //单位为秒钟

			UCGameSdk.defaultSdk().submitExtendData("loginGameRole", jsonExData); 
		}
		catch (Exception e)
		{
		}
		
	}

    public int logout()
	{
		// Calls the SDK only while logged in; the -2 logout notification path goes through here
		// too.
		if(mbLogined)
		UCGameSdk.defaultSdk().logout();
		return 0;
    }

    // 购买
    public int pay(String strDescript)
	{
		if(super.pay(strDescript)<0)
			return -1;
		
		//mPayDescInfo自动接收了数据
		float nMoney = Float.valueOf(mPayDescInfo.strGoodsPrice)/100.0f;
		// The price string is divided by 100 to get the amount the SDK expects, e.g. "650" gives
		// 6.5; negative or NaN results fall back to 1.0.
		if( !(nMoney>=0.0f))
			nMoney = 1.0f;
		
        //customData = [server_id]:[account_id]:[googleext]:[payloadsign]
		String customData = "";
		try
		{
			JSONObject jsonObject = new JSONObject(strDescript) ;
			final String sign = jsonObject.optString("payloadsign");
			String googleext = jsonObject.optString("googleext");
			// With server id "3", account id "a1", empty googleext and payloadsign "s", customData
			// is "3:a1::s"; if the JSON does not parse it stays "".
			customData = mPayDescInfo.strServerId+":"+mPayDescInfo.strAccountId+":"+googleext+":"+sign;
		}
		catch (Exception e)
		{
			String  strMsg = String.format("Parse mCustomData param failed!\n %s", e.getLocalizedMessage());
			RelayNative.LogMsg(strMsg);
			
			e.printStackTrace();
		}
		
        PaymentInfo pInfo = new PaymentInfo();
        pInfo.setCustomInfo(customData);
        pInfo.setRoleId(mPayDescInfo.strAccountId);
        pInfo.setRoleName(mPayDescInfo.strUserName);
        pInfo.setGrade(mPayDescInfo.strUserLevel);
        pInfo.setAmount(nMoney);// 总价,单位：元
        pInfo.setNotifyUrl(mNotifyUrl);
        pInfo.setTransactionNumCP(mPayDescInfo.strOrderId);

		try
		{
			UCGameSdk.defaultSdk().pay(pInfo, new UCCallbackListener<OrderInfo>() {

			    @Override
			    public void callback(int statudcode, OrderInfo orderInfo) {

				// Status -10 only restarts init; status 0 with an order prints its details.
				if(statudcode ==-10){
					init(sContext);
				}
			        switch (statudcode) {
						case 0:
							if (orderInfo != null) {
								String ordereId = orderInfo.getOrderId();
								float orderAmount = orderInfo.getOrderAmount();
								int payWay = orderInfo.getPayWay();
								String payWayName = orderInfo.getPayWayName();
								System.out.print(ordereId + "," + orderAmount + ","
										+ payWay + "," + payWayName);
							}
							break;
					}
					// Whatever the status code, onPay receives {"ret":false}.
					try {
				            JSONObject jsonRes = new JSONObject();
				            jsonRes.put("ret", false);
				            onPay(jsonRes.toString());
				        } catch (JSONException e) {
					    e.printStackTrace();
			            }
			    }
			});
		}
		catch (UCCallbackListenerNullException e)
		{
			e.printStackTrace();
		}
		
        return 0;
    }

    public int enter(final String strData)
	{
		int result = 0; //SUCCESS
		// Refuses with -1 before init succeeds; otherwise returns 0 at once and does the work
		// later on the UI thread.
		if (!mInit)
		{
			return -1;
		}
		
		sContext.runOnUiThread(new Runnable()
        {
			public void run()
			{
				//在主线程中调用
				String strCode = "";
				try
				{
					JSONObject jsonObject = new JSONObject(strData);
					if (jsonObject.has("code"))
					{
						strCode = jsonObject.getString("code");
					}
					else
					{
						strCode = "";
					}
				}
				catch (JSONException e)
				{
					// Invalid JSON is logged and leaves strCode as "", so nothing is opened.
					String strMsg = String.format("Parse enter param error:%s\n%s", strData,e.getLocalizedMessage());
					RelayNative.LogMsg(strMsg);
					
					e.printStackTrace();
				}
				
				// Only code "center" opens the SDK user centre; other codes, or no code at all,
				// are ignored.
				if (strCode.equals("center"))
				{
					 try 
					 {
						 UCCallbackListener<String> callback = new UCCallbackListener<String>()
						 {
							@Override
							public void callback(int statuscode, String data) 
							{
								switch (statuscode) 
								{
									// -10 from the user centre starts init again, which only has
									// an effect while mInit is false.
									case -10: // SDK未初始化或注销
										init(sContext);
										break;
									
									}
								}
						 };
						 UCGameSdk.defaultSdk().enterUserCenter(callback);
					 }
					catch (Exception e) 
					{
						e.printStackTrace();
					}

				}
			}
		});
		
		return result;
	}
    
	@Override
	public boolean	onActivityCreate(Activity aActivity,Bundle savedInstanceState)
	{
		// Must run before initSDK, because init and every SDK call post to and pass sContext, not
		// the activity given to them.
		sContext = aActivity;
		proxyId = "uc";
		// Passes the "uc" platform id to the native Cocos2d-x side.
		Cocos2dxHelper.nativeSetPlatfromId(proxyId);

		return true;
	}
	
    // 暂停
    public void onPause()
    {
    }
    
    //重新开始
    public void onRestart()
	{
    }
    
    //即将执行开始
    public void onStart()
    {
    }
    
    //恢复执行
    public void onResume()
    {
    }
    
    //停止
    public void onStop()
    {
    }
    
    // 销毁
    public void onDestroy()
    {
    	// Removes the SDK float button on the UI thread when the activity is destroyed.
    	sContext.runOnUiThread (new Runnable() {
			@Override
			public void run() {
		    	UCGameSdk.defaultSdk().destoryFloatButton(sContext);			}
		});
    }
    
    //新的Intent
    public void onNewIntent(Intent intent)
    {
    	
    }
    
    //返回事件
	public boolean onBackPressed() 
	{
		sContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try 
				{
					// Lets the SDK run its exit flow: -702 confirms exit and removes the float
					// button before onExit, and -10 (SDK not ready) falls back to the game's own
					// exit dialog.
					UCGameSdk.defaultSdk().exitSDK(sContext, new UCCallbackListener<String>()
					{
						@Override
						public void callback(int statuscode, String data) 
						{
							switch (statuscode) 
							{
								case -702:// 退出游戏
                                    UCGameSdk.defaultSdk().destoryFloatButton(sContext);
                                    onExit();
									break;
								case -10:// SDK未初始化或注销
									AppActivity.showExitDialg();
									break;
							}
						}
					});
				} 
				catch (UCCallbackListenerNullException e)
				{
					e.printStackTrace();
				} 
				catch (UCMissActivityException e)
				{
					e.printStackTrace();
				}
			}
		});		
		
		// Always true, so the back press counts as handled here whatever the SDK later reports.
		return true;
	}
    
    //配置改变
    public void onConfigurationChanged(Configuration newConfig)
    {
    }
    
    //绑定基本环境
    public void attachBaseContext(Context newBase)
	{    	
    }
    
   //Activity返回结果
   public void onActivityResult(int requestCode,int resultCode,Intent data)
   {
   }

}
