/*
 * Wraps Smack's OfflineMessageManager for a connection, adding nothing beyond its constructor.
 */
package cn.dalribex.yu2le_301.service;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smackx.OfflineMessageManager;

public class OffLineMsgListener extends OfflineMessageManager 
{

	public OffLineMsgListener(Connection connection) 
	{
		super(connection);
	}

}
