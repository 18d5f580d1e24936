// Starts all stand-in servers the app talks to (the app server with the weather services on one
// HTTP port, and the XMPP push server) and points the app at them through the setting read in
// AppUtil: the system properties yu2le.http and yu2le.xmpp.
package stubs;

public class Servers {

	private static Servers shared;

	public final XmppServer xmpp;
	public final AppServer app;

	private Servers(XmppServer xmpp, AppServer app) {
		this.xmpp = xmpp;
		this.app = app;
	}

	/** Starts the servers on free ports of 127.0.0.1 and sets yu2le.http and yu2le.xmpp to them. */
	public static Servers start() throws Exception {
		XmppServer xmpp = new XmppServer();
		xmpp.start();
		AppServer app = new AppServer(xmpp);
		app.start();
		WeatherService.register(app.http());
		System.setProperty("yu2le.http", "127.0.0.1:" + app.port());
		System.setProperty("yu2le.xmpp", "127.0.0.1:" + xmpp.port());
		return new Servers(xmpp, app);
	}

	/**
	 * One set of servers for the whole JVM, started on the first call (each XMPP server start
	 * leaves threads behind, so tests share one).
	 */
	public static synchronized Servers get() throws Exception {
		if (shared == null) {
			shared = start();
		}
		return shared;
	}

	/** Stops both servers and clears the two properties. */
	public void stop() {
		app.stop();
		xmpp.stop();
		System.clearProperty("yu2le.http");
		System.clearProperty("yu2le.xmpp");
		if (shared == this) {
			shared = null;
		}
	}
}
