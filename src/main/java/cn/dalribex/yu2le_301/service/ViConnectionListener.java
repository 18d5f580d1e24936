/*
 * Forwards connection events from the Smack library to the Handler given in the constructor as
 * message codes: 44 closed, -2 conflict, 2 other error, 55 reconnecting, -66 reconnection failed,
 * 66 reconnected. On a close caused by an error it also closes the connection held by XmppTool.
 * LoginRetryTask logs in on a timer and schedules itself again while still disconnected.
 */
package cn.dalribex.yu2le_301.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.dalribex.openfire.XmppTool;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;

public class ViConnectionListener implements ConnectionListener{

	/**
	 * One daemon thread, shared by all instances, runs every retry task in turn and does not keep
	 * the process alive.
	 */
	private static Timer retryTimer = new Timer(true);
	private int retryDelay = 2000;
	private Handler messageHandler;
   
	public ViConnectionListener(Handler messageHandler)
	{
		this.messageHandler = messageHandler;
	}

	/**
	 * One-shot task that schedules the next copy itself every retryDelay ms (2 s) until the
	 * connection is up.
	 */
	class LoginRetryTask extends TimerTask //事件类，每过2秒后登录一次  
	{

		@Override
		public void run(){

			String loginName = "";
			XmppTool.setConnection(AppUtil.xmppHost("203.0.113.10"), AppUtil.xmppPort(4722));
			XmppTool.login(loginName, "XMPP_PASSWORD_PLACEHOLDER");

			if(!XmppTool.isConnected())//如果不是连接状态，每过2秒后登陆一次
			{
				retryTimer.schedule(new LoginRetryTask(),retryDelay);
			}
		}
	}

	
	@Override
	public void connectionClosed() {
		Message msg = new Message();
		msg.what = 44;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void connectionClosedOnError(Exception e) {

		// String.valueOf turns a null message into "null", so the contains check cannot fail; an
		// XMPP conflict stream error is reported as -2.
		if(String.valueOf(e.getMessage()).contains("stream:error (conflict)"))
		{
			Message msg = new Message();
			msg.what = -2;
			messageHandler.sendMessage(msg);
			XmppTool.closeConnection();
		}
		else{
			XmppTool.closeConnection();
			
			Log.i("连接关闭异常",e + "");
			Message msg = new Message();
			msg.what = 2;
			messageHandler.sendMessage(msg);
			
		}
		
		
	}

	@Override
	public void reconnectingIn(int seconds) {
		Message msg = new Message();
		msg.what = 55;
		messageHandler.sendMessage(msg);

	}

	@Override
	public void reconnectionFailed(Exception e) {
		Message msg = new Message();
		msg.what = -66;
		messageHandler.sendMessage(msg);

	}

	@Override
	public void reconnectionSuccessful() {
		Message msg = new Message();
		msg.what = 66;
		messageHandler.sendMessage(msg);

	}

}
