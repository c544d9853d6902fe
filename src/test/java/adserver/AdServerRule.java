/*
 * JUnit runs before ahead of each test and after once it ends. before copies the sample data into
 * a fresh temp folder, starts the server on it and points the http proxy properties at the port
 * the server returns. Tests change what the server answers with campaigns, count requests with
 * hits and poll with waitFor.
 */
package adserver;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/**
 * Test helper: runs the stand-in ad server on a copy of its sample data, with the JVM's HTTP proxy
 * pointed at it, for the length of a test.
 */
public class AdServerRule extends ExternalResource {
	public final AdServer server = new AdServer();
	public File dataDir;

	@Override
	protected void before() throws Throwable {
		// A new folder per test, so rewrites made by campaigns() never touch stubs/adserver/data
		// or leak into the next test.
		dataDir = Files.createTempDirectory("adserver").toFile();
		copy(new File("stubs/adserver/data"), dataDir);
		int port = server.start(dataDir, 0);
		// http.proxyHost and http.proxyPort cover plain http URLs only, such as those UrlAdns
		// builds.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	protected void after() {
		// The proxy setting stays, so late SDK requests meet a closed local port, not the network.
		server.stop();
	}

	/** Replaces the campaigns the server answers with ({adtype: {placement: [campaigns]}}). */
	public void campaigns(String json) throws IOException {
		Files.write(new File(dataDir, "campaigns.json").toPath(), json.getBytes("UTF-8"));
	}

	public int hits(String path) {
		return server.hits(path);
	}

	/** Runs the main looper until the condition holds or ten seconds pass; the condition's last value. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms make the ten seconds. Idling the main looper each round lets posted
		// main-thread work, such as image callbacks, run between checks.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.call();
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copy(f, target);
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
