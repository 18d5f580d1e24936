/*
 * Holds one process-wide XMPP connection in static fields and manages its lifecycle for the app.
 * setConnection records host and port and opens the connection if there is none or it has dropped.
 * getConnection reopens with those same values, so setConnection must run first. login signs in
 * over a connection that is already connected and stores the credentials in the public fields; the
 * handler variant also registers a message listener and a connection-state listener.
 * closeConnection disconnects and clears the field.
 */
package cn.dalribex.openfire;

import android.os.Handler;
import android.util.Log;

import cn.dalribex.yu2le_301.service.ViConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * 单例对象,应用程序只维护一个XmppConnection 对象实例
 * 
 */
public class XmppTool {
	private static XMPPConnection con = null;// 连接
	private static AccountManager accountManager;// 账户管理类
	private static String host;
	private static int port;
	public static String user;
	public static String pass;

	/**
	 * 链接connection
	 */
	private static void openConnection() {
		try {
			/**
			 * 配置连接信息
			 */
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					host, port);
			// con is assigned before connect(), so when connect fails the field holds an
			// unconnected object rather than null, and later isConnected checks report false.
			con = new XMPPConnection(connConfig); 
			// 连接服务器
			con.connect();
			// 得到账号管理类，以后用来注册账号需要用到
			accountManager = con.getAccountManager();
		} catch (XMPPException xe) {
			Log.e("服务器连接失败", xe + "");
		}
	}

	/**
	 * 获取离线消息
	 */
	private static void getOffLineMsg() {
		Log.e("进入离线方法", "离线，此时对象为：" + con.isConnected());
		OfflineMessageManager offlineManager = new OfflineMessageManager(con);
		try {
			Iterator<Message> msgIterator = offlineManager.getMessages();
			System.out.println("离线消息数量: " + offlineManager.getMessageCount());
			System.out.println(offlineManager.supportsFlexibleRetrieval());
			Map<String, ArrayList<Message>> offlineMsgs = new HashMap<String, ArrayList<Message>>();
			while (msgIterator.hasNext()) {
				Message message = msgIterator.next();
				System.out.println("收到离线消息, Received from 【" + message.getFrom()
						+ "】 message: " + message.getBody());
				// Keeps the bare address in front of the resource, so "a@host/phone" and
				// "a@host/pad" both group under "a@host".
				String fromUser = message.getFrom().split("/")[0];
				if (offlineMsgs.containsKey(fromUser)) {
					offlineMsgs.get(fromUser).add(message);
				} else {
					ArrayList<Message> userMsgs = new ArrayList<Message>();
					userMsgs.add(message);
					offlineMsgs.put(fromUser, userMsgs);
				}
			}
			Set<String> keys = offlineMsgs.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				ArrayList<Message> userMsgs = offlineMsgs.get(key);
				for (int i = 0; i < userMsgs.size(); i++) {
					System.out.println("-->" + userMsgs.get(i));
				}
			}
			// Removes the stored offline messages from the server once they are read, so a later
			// call does not see them again.
			offlineManager.deleteMessages();
		} catch (Exception e) {
			Log.e("获取离线异常", e.getMessage());
		}
		
		// Available presence goes out only after the offline store is read and cleared; in XMPP,
		// sending it first would let the server deliver those messages as ordinary live messages.
		Presence presence = new Presence(Presence.Type.available);
		con.sendPacket(presence);
	}
	
	/**
	 * 此方法写在连接方法后面，获取连接读取配置
	 */
	public static void setConnection(String host, int port) {
		XmppTool.host = host;
		XmppTool.port = port;
		/**
		 * 连接为空或未连接时重新打开
		 */
		if (con == null || !con.isConnected()) {
			Log.i("设置连接", "连接为空重新打开");
			 openConnection();
		}
	}
	
	/**
	 * 连接connection,登陆
	 * 登陆成功后注册消息和连接状态监听
	 * @param user
	 * @param pass
	 * @param messageHandler
	 */
	public static void login(String user, String pass,final android.os.Handler messageHandler) {
		Log.e("此时con状态为：", isConnected()+"");
		// Without a connected connection the call does nothing: no login, no credential update and
		// no error reported to the caller.
		if (con != null && con.isConnected()) {
			
			try {
				con.login(user, pass);
				XmppTool.user = user;
				XmppTool.pass = pass;
				
				/**
				 * 登录异步获取listener
				 */
				getConnection().addPacketListener(new PacketListener() {  

					// 参数 packet 包含消息。
					@Override
					public void processPacket(Packet packet) {

						// The cast holds because the listener is registered with a
						// PacketTypeFilter for Message.
						Message message = (Message) packet;

						// Only messages of type normal reach the handler; chat, groupchat and
						// other types are dropped here.
						if (message != null
								&& "normal".equals(message.getType().name())) {
							try {
								// The one-second pause happens on the thread that calls
								// processPacket, before the body is posted to the handler as what
								// 1.
								Thread.sleep(1000);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
							android.os.Message msg = new android.os.Message();
							msg.what = 1;
							msg.obj = message.getBody();

							messageHandler.sendMessage(msg);
						}
					}

				}, new PacketTypeFilter(Message.class));
				/**
				 * 监听连接状态
				 */
				getConnection().addConnectionListener(new ViConnectionListener(messageHandler));
			
			} catch (XMPPException xe) {
				Log.e(user + "登录失败", xe + "");
				// Closed, so isConnected() tells the caller that the login failed.
				closeConnection();
			}
		}
		
	}
	
	public static void login(String user, String pass) {
		Log.e("此时con状态为：", isConnected()+"");
		if (con != null && con.isConnected()) {
			
			// Unlike the handler variant, a failed login here leaves the connection open and
			// registers no listeners.
			try {
				con.login(user, pass);
				XmppTool.user = user;
				XmppTool.pass = pass;

			} catch (XMPPException xe) {
				Log.e(user + "登录失败", xe + "");
			}
		}
		
	}
	
	/**
	 * 连接为空或未连接时重新打开，并返回连接
	 */
	public static XMPPConnection getConnection() {
		// Reopens with the last host and port given to setConnection; before that call they are
		// still null and 0.
		if (con == null || !con.isConnected()) {
			Log.i("打开连接", "连接为空");
			openConnection();
		}
		 
		return con;
	}
	
	/**
	 * 返回当前连接，不重新打开
	 */
	public static XMPPConnection getLoginConnection() {
		 
		// May return null after closeConnection, or an unconnected object after a failed connect.
		return con;
	}
	
	/**
	 * 判断是否连接
	 * @return boolean 
	 */
	public static boolean isConnected() {
		 
		return con==null?false:con.isConnected();
	}
	
	/**
	 *  关闭Connection连接 
	 */
	public static void closeConnection() {
		if (con != null) {
			con.disconnect();
		}
		// Nulling the field makes the next getConnection or setConnection build a fresh
		// connection.
		con = null;
	}
}
