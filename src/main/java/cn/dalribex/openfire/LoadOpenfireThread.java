/*
 * A thread subclass whose run method is empty, so starting it does nothing.
 */
package cn.dalribex.openfire;

public class LoadOpenfireThread extends Thread{

	@Override
	public void run() {
	}
}
