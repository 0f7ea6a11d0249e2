/*
 * Stand-in for the bug report's outside FTP server (bugreport.example, tw.com.lanritro.debug), for tests
 * and runs on this machine: Apache FtpServer (org.apache.ftpserver:ftpserver-core, a test dependency)
 * listening on port 21 of the address that the JVM's hosts file gives bugreport.example (127.0.0.1, or
 * 127.0.0.N with -Dws.hosts), with the account of stubs/server/ftp-users.properties (system property
 * bugreport.users), whose home folder under target/ receives the uploaded files. It serves explicit FTPS
 * (AUTH TLS, then PROT P) with the web-service replacement's TLS key (target/tls/server.p12, system property
 * webservice.keystore), and refuses a login or an upload that is not encrypted.
 *
 * Start it:   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt && java -cp "target/test-classes:$(cat target/test-cp.txt)" bugreport.BugReportFtpServer
 * Tests call ensureStarted() (and stop() to see an upload fail).
 */
package bugreport;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;

public class BugReportFtpServer {

	private static FtpServer server;

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("bug report FTP server: port 21 of " + address().getHostAddress() + "; Ctrl-C stops it");
	}

	/** Starts the server unless it runs; a server that another class loader of this JVM started is kept. */
	public static synchronized void ensureStarted() {
		if (server != null && !server.isStopped()) {
			return;
		}
		try {
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(address().getHostAddress());
			listener.setPort(21);
			SslConfigurationFactory tls = new SslConfigurationFactory();
			tls.setKeystoreFile(new File(System.getProperty("webservice.keystore", "target/tls/server.p12")));
			tls.setKeystoreType("PKCS12");
			tls.setKeystorePassword("changeit");
			listener.setSslConfiguration(tls.createSslConfiguration());
			PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
			users.setFile(new File(System.getProperty("bugreport.users", "stubs/server/ftp-users.properties")));
			users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
			NativeFileSystemFactory files = new NativeFileSystemFactory();
			files.setCreateHome(true);
			FtpServerFactory factory = new FtpServerFactory();
			factory.addListener("default", listener.createListener());
			factory.setUserManager(users.createUserManager());
			factory.setFileSystem(files);
			factory.getFtplets().put("tls-only", new DefaultFtplet() {
				@Override
				public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
					boolean plain = request.getCommand().equals("USER") ? !session.isSecure()
							: request.getCommand().equals("STOR") && !session.getDataConnection().isSecure();
					if (plain) {
						session.write(new DefaultFtpReply(FtpReply.REPLY_530_NOT_LOGGED_IN, "TLS (AUTH TLS, PROT P) required"));
						return FtpletResult.SKIP;
					}
					return FtpletResult.DEFAULT;
				}
			});
			FtpServer started = factory.createServer();
			started.start();
			server = started;
		} catch (FtpException e) {
			if (!(e.getCause() instanceof BindException)) {
				throw new IllegalStateException(e);
			}
			// port 21 is held by the server that another class loader of this JVM started
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** The loopback address that the hosts file gives bugreport.example, else 127.0.0.1. */
	static InetAddress address() throws IOException {
		try {
			InetAddress named = InetAddress.getByName("bugreport.example");
			if (named.isLoopbackAddress()) {
				return named;
			}
		} catch (IOException e) {
			// no hosts file names it: the default address
		}
		return InetAddress.getByName("127.0.0.1");
	}
}
