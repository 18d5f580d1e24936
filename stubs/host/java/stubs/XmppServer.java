// Stands in for the XMPP push server that RingService/XmppTool log in to (domain "127.0.0.1"),
// built on Apache Vysper. Listens on 127.0.0.1 only; the keystore is /selfsigned.jks (password changeit).
package stubs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.cryptography.TLSContextFactory;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceState;

public class XmppServer {

	public static final String DOMAIN = "127.0.0.1";

	private final StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
	private XMPPServer server;
	private LoopbackEndpoint endpoint;

	/** Starts the server on a free port of 127.0.0.1. */
	public void start() throws Exception {
		server = new XMPPServer(DOMAIN);
		server.setStorageProviderRegistry(registry);
		endpoint = new LoopbackEndpoint();
		server.addEndpoint(endpoint);
		// Vysper 0.7 always asks for STARTTLS, so it needs a certificate.
		server.setTLSCertificateInfo(XmppServer.class.getResourceAsStream("/selfsigned.jks"), "changeit");
		server.start();
		DefaultServerRuntimeContext context = (DefaultServerRuntimeContext) server.getServerRuntimeContext();
		// Vysper hands each incoming stanza to a thread pool, so two stanzas of one connection can
		// be answered out of order (the stream features then pass STARTTLS and login stalls).
		// Answered on the connection's own thread they keep their order.
		Field processor = DefaultServerRuntimeContext.class.getDeclaredField("stanzaProcessor");
		processor.setAccessible(true);
		processor.set(context, new ProtocolWorker());
		final SSLContext tls = context.getSslContext();
		context.setTlsContextFactory(new TLSContextFactory() {
			public SSLContext getSSLContext() {
				return tls12(tls);
			}
		});
	}

	public int port() {
		return endpoint.acceptor.getLocalAddress().getPort();
	}

	public void stop() {
		server.stop();
	}

	/** Creates (or replaces) the account user@127.0.0.1. */
	public void addUser(String user, String password) throws Exception {
		((AccountManagement) registry.retrieve(AccountManagement.class)).addUser(jid(user), password);
	}

	/** Pushes a type=normal message with the given body to every online session of the user. */
	public void send(String user, String body) throws Exception {
		Entity to = jid(user);
		Stanza message = StanzaBuilder.createMessageStanza(jid("admin"), to, MessageStanzaType.NORMAL, null, body).build();
		server.getServerRuntimeContext().getStanzaRelay().relay(to, message, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
	}

	/** True once the user has logged in and sent its presence. */
	public boolean isOnline(String user) throws Exception {
		ResourceRegistry resources = server.getServerRuntimeContext().getResourceRegistry();
		for (String resource : resources.getBoundResources(jid(user), false)) {
			if (ResourceState.isAvailable(resources.getResourceState(resource))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends every session of the user a "conflict" stream error, as a server does when the same
	 * account logs in elsewhere (Vysper gives each login its own resource, so it never sends one
	 * itself). Smack then closes the connection.
	 */
	public void kick(String user) throws Exception {
		for (SessionContext session : server.getServerRuntimeContext().getResourceRegistry().getSessions(jid(user))) {
			session.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, null, null, null));
		}
	}

	private static Entity jid(String user) throws Exception {
		return EntityImpl.parse(user + "@" + DOMAIN);
	}

	/**
	 * The given context with TLS 1.2 only. With TLS 1.3 the client's first stream after STARTTLS
	 * can arrive in the same read as its handshake end, and mina-core 2.0.2 then holds it back
	 * until the client sends more (Smack waits 15 s and the login fails about one time in ten).
	 */
	private static SSLContext tls12(final SSLContext tls) {
		return new SSLContext(new SSLContextSpi() {
			protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
			}

			protected SSLSocketFactory engineGetSocketFactory() {
				return tls.getSocketFactory();
			}

			protected SSLServerSocketFactory engineGetServerSocketFactory() {
				return tls.getServerSocketFactory();
			}

			protected SSLEngine engineCreateSSLEngine() {
				return only12(tls.createSSLEngine());
			}

			protected SSLEngine engineCreateSSLEngine(String host, int port) {
				return only12(tls.createSSLEngine(host, port));
			}

			protected SSLSessionContext engineGetServerSessionContext() {
				return tls.getServerSessionContext();
			}

			protected SSLSessionContext engineGetClientSessionContext() {
				return tls.getClientSessionContext();
			}

			private SSLEngine only12(SSLEngine engine) {
				engine.setEnabledProtocols(new String[] { "TLSv1.2" });
				return engine;
			}
		}, tls.getProvider(), tls.getProtocol()) {
		};
	}

	/** Like Vysper's TCPEndpoint, but bound to 127.0.0.1 only, on a free port. */
	private static class LoopbackEndpoint implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
