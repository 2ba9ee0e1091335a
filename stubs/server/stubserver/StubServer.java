/*
 * Stands in for every server the app talks to: the group, score and certificate backend (the .php
 * endpoints under /accreditation/CECBEMS/ on www.lessons.example, www.lessonserver.example,
 * scores.example, www.coursegroups.example, www.lessonhost.example, www.trainingsite.example and
 * www.cert-service.example, plus the old high-score table under scores.example/darpa/), the module
 * list on content.example, the module store on s3.amazonaws.com, the news feed on news.example and
 * the sound host media.example. It listens on ports 80 and 443 of 127.0.0.1 (or of the next free
 * loopback address), writes a hosts file that maps those names to that address and makes a certificate for them that a trust store holds.
 * JDK only; run it alone with: java stubs/server/stubserver/StubServer.java <dataDir>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

	/** Every host name the app names; all are mapped to the server's loopback address. */
	public static final String[] HOSTS = {"www.lessons.example", "www.lessonserver.example", "scores.example",
			"www.coursegroups.example", "www.lessonhost.example", "www.trainingsite.example", "www.cert-service.example",
			"content.example", "news.example", "media.example", "s3.amazonaws.com", "www.lessonpath.example",
			"www.references.example"};

	static final String FAILURE = "FAILURE";
	static final String SUCCESS = "SUCCESS";

	private static StubServer running;

	private volatile File dataDir;
	private HttpServer http;
	private InetAddress address;
	private HttpsServer https;
	private ExecutorService executor;

	// Backend state, in memory only
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final Map<String, GroupUser> groupUsers = new LinkedHashMap<String, GroupUser>();
	private final Map<String, Map<String, Score>> scores = new LinkedHashMap<String, Map<String, Score>>();
	private final Map<String, Map<String, boolean[]>> completions = new LinkedHashMap<String, Map<String, boolean[]>>();
	private final Map<Integer, Map<String, String>> certUsers = new LinkedHashMap<Integer, Map<String, String>>();
	private final Map<Integer, List<Map<String, String>>> surveys = new LinkedHashMap<Integer, List<Map<String, String>>>();
	private final List<Map<String, String>> certificates = new ArrayList<Map<String, String>>();
	private final Map<String, List<String[]>> highScores = new LinkedHashMap<String, List<String[]>>();
	private int nextGroupId = 1001;
	private int nextCertUserId = 1;

	static class Group {
		int id;
		String name, type, email, payment = "Pending";
		int userCount;
		List<String> members = new ArrayList<String>();
	}

	static class GroupUser {
		String email, password, deviceID;
		int groupId;
		boolean confirmed;
		Map<String, String> data;
	}

	static class Score {
		int score;
		String time, criticalFail;
	}

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * Starts the stub server, or returns the one already running in this JVM, which keeps its
	 * backend state and from now on serves its files from dataDir.
	 */
	public static synchronized StubServer start(File dataDir) {
		if (running != null) {
			running.dataDir = dataDir.getAbsoluteFile();
			running.dataDir.mkdirs();
			return running;
		}
		StubServer server = new StubServer(dataDir.getAbsoluteFile());
		try {
			server.open();
		} catch (IOException e) {
			server.stop();
			throw new UncheckedIOException(e);
		} catch (RuntimeException e) {
			server.stop();
			throw e;
		}
		running = server;
		return server;
	}

	public void stop() {
		synchronized (StubServer.class) {
			if (http != null) {
				http.stop(0);
				http = null;
			}
			if (https != null) {
				https.stop(0);
				https = null;
			}
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
			if (running == this) {
				running = null;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java stubs/server/stubserver/StubServer.java <dataDir>");
			System.exit(2);
		}
		StubServer server = start(new File(args[0]));
		System.out.println("Stub server on " + server.address.getHostAddress() + ":80 and :443, data " + server.dataDir + ", hosts file "
				+ hostsFile(server.dataDir) + ", trust store " + trustStoreFile(server.dataDir));
		Thread.currentThread().join();
	}

	private void open() throws IOException {
		dataDir.mkdirs();
		SSLContext serverContext = prepareCertificate();
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		};
		// The first loopback address whose port 80 is free, so that stub servers of several JVMs
		// (each with its own hosts file) can run side by side; 127.0.0.1 when it is alone.
		for (int last = 1; http == null; last++) {
			address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last});
			try {
				http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			} catch (java.net.BindException inUse) {
				if (last == 99) {
					throw inUse;
				}
			}
		}
		writeHostsFile();
		http.createContext("/", handler);
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		https.createContext("/", handler);
		https.setExecutor(executor);
		http.start();
		https.start();
	}

	// ---------------------------------------------------------------- name resolution and TLS

	static File hostsFile(File dataDir) {
		String path = System.getProperty("jdk.net.hosts.file");
		return path != null ? new File(path) : new File(dataDir, "stub-hosts");
	}

	static File trustStoreFile(File dataDir) {
		String path = System.getProperty("javax.net.ssl.trustStore");
		return path != null ? new File(path) : new File(dataDir, "stub-trust.p12");
	}

	private void writeHostsFile() throws IOException {
		StringBuilder sb = new StringBuilder();
		List<String> names = new ArrayList<String>(Arrays.asList(HOSTS));
		names.add("localhost");
		File hostname = new File("/etc/hostname");
		if (hostname.isFile()) {
			String local = new String(Files.readAllBytes(hostname.toPath()), StandardCharsets.UTF_8).trim();
			if (!local.isEmpty()) {
				names.add(local);
			}
		}
		for (String name : names) {
			sb.append(address.getHostAddress()).append(' ').append(name).append('\n');
		}
		File file = hostsFile(dataDir);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Makes (once) a key pair for all host names and a trust store holding its certificate; the key
	 * pair is kept beside the trust store so later runs serve the certificate it trusts.
	 */
	private SSLContext prepareCertificate() throws IOException {
		File trustStore = trustStoreFile(dataDir).getAbsoluteFile();
		File keyStore = new File(trustStore.getPath() + ".key.p12");
		String trustPassword = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
		char[] keyPassword = "changeit".toCharArray();
		boolean created = false;
		if (!trustStore.exists() || !keyStore.exists()) {
			trustStore.getParentFile().mkdirs();
			trustStore.delete();
			keyStore.delete();
			File cert = new File(trustStore.getPath() + ".cer");
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
			for (String host : HOSTS) {
				san.append(",dns:").append(host);
			}
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub-server", "-ext", san.toString(), "-storetype", "PKCS12",
					"-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit");
			keytool("-exportcert", "-alias", "stub", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
					"-storepass", "changeit", "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-storetype", "PKCS12",
					"-keystore", trustStore.getPath(), "-storepass", trustPassword);
			cert.delete();
			created = true;
		}
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keyStore);
			try {
				keys.load(in, keyPassword);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, keyPassword);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			if (created && trustStore.getPath().equals(new File(System.getProperty("javax.net.ssl.trustStore", "")).getAbsolutePath())) {
				// The store did not exist at JVM start: should the JVM's default SSL context already
				// have been made without it, make the defaults trust it from now on.
				KeyStore trusted = KeyStore.getInstance("PKCS12");
				in = new FileInputStream(trustStore);
				try {
					trusted.load(in, trustPassword.toCharArray());
				} finally {
					in.close();
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trusted);
				SSLContext clientContext = SSLContext.getInstance("TLS");
				clientContext.init(null, tmf.getTrustManagers(), null);
				SSLContext.setDefault(clientContext);
				HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
			}
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void keytool(String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		byte[] output = readAll(process.getInputStream());
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + new String(output, StandardCharsets.UTF_8));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	// ---------------------------------------------------------------- request handling

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String method = exchange.getRequestMethod();
		if (path.endsWith(".php")) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name(), params);
			if ("POST".equals(method)) {
				String charset = "ISO-8859-1";	// HttpClient's form default
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase(Locale.ROOT).contains("charset=")) {
					charset = type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).split(";")[0].trim();
				}
				parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), charset, params);
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			String answer;
			synchronized (this) {
				answer = backend(name, params);
			}
			if (answer == null) {
				reply(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		if (!"GET".equals(method)) {
			reply(exchange, 405, "text/plain; charset=UTF-8", new byte[0]);
			return;
		}
		if (path.equals("/AllApps_Nodes.xml") || path.equals("/AllApps_Nodes_Dev.xml")) {
			reply(exchange, 200, "text/xml; charset=UTF-8", moduleList().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		File file = new File(new File(dataDir, host), URLDecoder.decode(path, "UTF-8"));
		if (host.isEmpty() || !file.isFile()) {
			reply(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		reply(exchange, 200, contentType(file.getName()), content);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".xml") || n.endsWith(".plist")) return "text/xml; charset=UTF-8";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".zip")) return "application/zip";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
		return "application/octet-stream";
	}

	private static void parseForm(String form, String charset, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- module list

	/** AllApps_Nodes.xml as LoaderXMLParser reads it, one Node per zip in the module store. */
	String moduleList() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LessonSection>\n<Nodes>\n");
		File store = new File(dataDir, "s3.amazonaws.com");
		List<String[]> modules = new ArrayList<String[]>();
		File[] buckets = store.listFiles();
		if (buckets != null) {
			for (File bucket : buckets) {
				File[] types = bucket.listFiles();
				if (types == null) continue;
				for (File type : types) {
					File[] zips = type.listFiles();
					if (zips == null) continue;
					for (File zip : zips) {
						if (zip.isFile() && zip.getName().endsWith(".zip")) {
							String name = zip.getName().substring(0, zip.getName().length() - 4);
							modules.add(new String[]{type.getName(), name, "https://s3.amazonaws.com/" + segment(bucket.getName())
									+ "/" + segment(type.getName()) + "/" + segment(zip.getName())});
						}
					}
				}
			}
		}
		Collections.sort(modules, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		for (String[] m : modules) {
			sb.append("<Node type=\"").append(xml(m[0])).append("\" name=\"").append(xml(m[1])).append("\">")
					.append(xml(m[2])).append("</Node>\n");
		}
		return sb.append("</Nodes>\n</LessonSection>\n").toString();
	}

	private static String segment(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- backend

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private static String get(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Answers one .php request; null for a path no caller uses. */
	String backend(String name, Map<String, String> p) {
		if (name.equals("newGroupForUserCount.php")) return newGroup(p);
		if (name.equals("updatePaymentForGroupID.php")) return updatePayment(p);
		if (name.equals("newAdminUserJoinGroupForGroupCode.php") || name.equals("newAdminUserJoinGroupForGroupCodeAlt.php"))
			return joinGroup(p);
		if (name.equals("loginGroupUser.php")) return login(p);
		if (name.equals("groupForGroupCode.php")) return groupForCode(p);
		if (name.equals("listDelimtedUsersInGroupForUser.php")) return usersInGroup(p);
		if (name.equals("isUserGroupConfirmed.php")) return isConfirmed(p);
		if (name.equals("confirmGroupUser.php")) return confirmUser(p);
		if (name.equals("removeGroupUser.php")) return removeUser(p);
		if (name.equals("retrieveGroupUserPassword.php")) return retrievePassword(p);
		if (name.equals("scoreForUserApp.php")) return scoreFor(p);
		if (name.equals("setScoreForUserApp.php")) return setScore(p);
		if (name.equals("listTestingDataForUser.php")) return testingData(p);
		if (name.equals("setInstructionsCompletedForUserApp.php")) return complete(p, 0);
		if (name.equals("setTrainingCompletedForUserApp.php")) return complete(p, 1);
		if (name.equals("setCourseCreditCompletedForUserApp.php")) return complete(p, 2);
		if (name.equals("listDelimitedCompletionsForUser.php")) return completionData(p);
		if (name.equals("postNewUser.php")) return postNewUser(p);
		if (name.equals("postSurvey.php")) return postSurvey(p);
		if (name.equals("generateCertificate.php")) return certificate(p);
		if (name.equals("DarpaHighScores.php")) return highScoreTable(p);
		if (name.equals("submitScore.php")) return submitHighScore(p);
		return null;
	}

	/** {groupName, userCount, userType (CEHUser or GeneralUser), email} -> new group id (the group code). */
	private String newGroup(Map<String, String> p) {
		Integer count = number(get(p, "userCount"));
		String type = get(p, "userType");
		if (get(p, "groupName").isEmpty() || get(p, "email").isEmpty() || count == null || count < 1
				|| !(type.equals("CEHUser") || type.equals("GeneralUser"))) {
			return FAILURE;
		}
		Group g = new Group();
		g.id = nextGroupId++;
		g.name = get(p, "groupName");
		g.userCount = count;
		g.type = type;
		g.email = get(p, "email");
		groups.put(g.id, g);
		return String.valueOf(g.id);
	}

	/** {groupID, payment} -> the group id, or FAILURE for an unknown group. */
	private String updatePayment(Map<String, String> p) {
		Integer id = number(get(p, "groupID"));
		Group g = id == null ? null : groups.get(id);
		if (g == null) return FAILURE;
		g.payment = get(p, "payment");
		return String.valueOf(g.id);
	}

	/**
	 * Registration fields, password and groupId -> SUCCESS or FAILURE (unknown group, no e-mail or
	 * password, or the e-mail already belongs to another group). The user whose e-mail is the one
	 * the group was bought with is its administrator; the others are members. Everyone who joins
	 * while the group has fewer confirmed users than its user count is confirmed.
	 */
	private String joinGroup(Map<String, String> p) {
		Integer id = number(get(p, "groupId"));
		Group g = id == null ? null : groups.get(id);
		String email = get(p, "email");
		if (g == null || email.isEmpty() || get(p, "password").isEmpty()) return FAILURE;
		GroupUser u = groupUsers.get(key(email));
		if (u != null && u.groupId != g.id) return FAILURE;
		if (u == null) {
			u = new GroupUser();
			u.groupId = g.id;
			u.confirmed = isAdmin(g, email) || confirmedUsers(g) < g.userCount;
			groupUsers.put(key(email), u);
			g.members.add(email);
		}
		u.email = email;
		u.password = get(p, "password");
		u.deviceID = get(p, "deviceID");
		u.data = new LinkedHashMap<String, String>(p);
		u.data.remove("password");
		return SUCCESS;
	}

	private static boolean isAdmin(Group g, String email) {
		return key(g.email).equals(key(email));
	}

	private int confirmedUsers(Group g) {
		int confirmed = 0;
		for (String m : g.members) {
			if (groupUsers.get(key(m)).confirmed) confirmed++;
		}
		return confirmed;
	}

	/** {username, password, deviceID} -> ADMIN, USER or FAILURE. */
	private String login(Map<String, String> p) {
		GroupUser u = groupUsers.get(key(get(p, "username")));
		if (u == null || !u.password.equals(p.get("password"))) return FAILURE;
		if (!get(p, "deviceID").isEmpty()) u.deviceID = get(p, "deviceID");
		return isAdmin(groups.get(u.groupId), u.email) ? "ADMIN" : "USER";
	}

	/** {groupCode} -> groupId;groupName;userCount;groupType, or FAILURE. */
	private String groupForCode(Map<String, String> p) {
		Integer id = number(get(p, "groupCode"));
		Group g = id == null ? null : groups.get(id);
		if (g == null) return FAILURE;
		return g.id + ";" + g.name + ";" + g.userCount + ";" + g.type;
	}

	/** {userID} -> the users of that user's group, each followed by ';' ("" for an unknown user). */
	private String usersInGroup(Map<String, String> p) {
		GroupUser u = groupUsers.get(key(get(p, "userID")));
		StringBuilder sb = new StringBuilder();
		if (u != null) {
			for (String m : groups.get(u.groupId).members) {
				sb.append(m).append(';');
			}
		}
		return sb.toString();
	}

	/** {userID} -> true or false. */
	private String isConfirmed(Map<String, String> p) {
		GroupUser u = groupUsers.get(key(get(p, "userID")));
		return String.valueOf(u != null && u.confirmed);
	}

	/**
	 * {userID} -> SUCCESS once the user is confirmed, or FAILURE for an unknown user or one not yet
	 * confirmed in a group whose confirmed users already fill its user count.
	 */
	private String confirmUser(Map<String, String> p) {
		GroupUser u = groupUsers.get(key(get(p, "userID")));
		if (u == null) return FAILURE;
		Group g = groups.get(u.groupId);
		if (!u.confirmed && confirmedUsers(g) >= g.userCount) return FAILURE;
		u.confirmed = true;
		return SUCCESS;
	}

	/**
	 * {userID} -> SUCCESS once the user is out of the group: no longer listed, confirmed or able to
	 * sign in. FAILURE for an unknown user or the group's administrator.
	 */
	private String removeUser(Map<String, String> p) {
		final GroupUser u = groupUsers.get(key(get(p, "userID")));
		if (u == null || isAdmin(groups.get(u.groupId), u.email)) return FAILURE;
		groups.get(u.groupId).members.removeIf(m -> key(m).equals(key(u.email)));
		groupUsers.remove(key(u.email));
		return SUCCESS;
	}

	/** {email} -> the stored password, or a message asking to consult the group administrator. */
	private String retrievePassword(Map<String, String> p) {
		GroupUser u = groupUsers.get(key(get(p, "email")));
		if (u == null) {
			return "No group user is registered under " + get(p, "email") + "; please consult your group administrator.";
		}
		return "Password for " + u.email + " sent: " + u.password;
	}

	/** {userID, appName} -> the best score kept for that user and module, 0 when none. */
	private String scoreFor(Map<String, String> p) {
		Score s = scoreOf(get(p, "userID"), get(p, "appName"));
		return String.valueOf(s == null ? 0 : s.score);
	}

	private Score scoreOf(String user, String app) {
		Map<String, Score> byApp = scores.get(key(user));
		return byApp == null ? null : byApp.get(app);
	}

	/** {userID, appName, score, bestTime, criticalFail} -> the best score now kept, or FAILURE. */
	private String setScore(Map<String, String> p) {
		Integer score = number(get(p, "score"));
		String user = get(p, "userID"), app = get(p, "appName");
		if (score == null || user.isEmpty() || app.isEmpty()) return FAILURE;
		Map<String, Score> byApp = scores.get(key(user));
		if (byApp == null) {
			byApp = new TreeMap<String, Score>();
			scores.put(key(user), byApp);
		}
		Score s = byApp.get(app);
		if (s == null || score > s.score) {
			s = new Score();
			s.score = score;
			s.time = get(p, "bestTime");
			s.criticalFail = get(p, "criticalFail");
			byApp.put(app, s);
		}
		return String.valueOf(s.score);
	}

	/** {userID} -> module,score,time,criticalFail; per module with a score. */
	private String testingData(Map<String, String> p) {
		Map<String, Score> byApp = scores.get(key(get(p, "userID")));
		StringBuilder sb = new StringBuilder();
		if (byApp != null) {
			for (Map.Entry<String, Score> e : byApp.entrySet()) {
				Score s = e.getValue();
				sb.append(e.getKey()).append(',').append(s.score).append(',').append(s.time).append(',')
						.append(s.criticalFail).append(';');
			}
		}
		return sb.toString();
	}

	/** {userID, appName} marks instructions (0), training (1) or course credit (2) done. */
	private String complete(Map<String, String> p, int which) {
		String user = get(p, "userID"), app = get(p, "appName");
		if (user.isEmpty() || app.isEmpty()) return FAILURE;
		Map<String, boolean[]> byApp = completions.get(key(user));
		if (byApp == null) {
			byApp = new TreeMap<String, boolean[]>();
			completions.put(key(user), byApp);
		}
		boolean[] done = byApp.get(app);
		if (done == null) {
			done = new boolean[3];
			byApp.put(app, done);
		}
		done[which] = true;
		return SUCCESS;
	}

	/** {userID} -> module,instructions,training,credit; with 1 or 0 per flag. */
	private String completionData(Map<String, String> p) {
		Map<String, boolean[]> byApp = completions.get(key(get(p, "userID")));
		StringBuilder sb = new StringBuilder();
		if (byApp != null) {
			for (Map.Entry<String, boolean[]> e : byApp.entrySet()) {
				boolean[] d = e.getValue();
				sb.append(e.getKey()).append(',').append(d[0] ? 1 : 0).append(',').append(d[1] ? 1 : 0).append(',')
						.append(d[2] ? 1 : 0).append(';');
			}
		}
		return sb.toString();
	}

	/** The survey's user fields -> a user id (the same one again for an e-mail already posted). */
	private String postNewUser(Map<String, String> p) {
		if (get(p, "email").isEmpty()) return FAILURE;
		for (Map.Entry<Integer, Map<String, String>> e : certUsers.entrySet()) {
			if (key(e.getValue().get("email")).equals(key(get(p, "email")))) {
				e.setValue(new LinkedHashMap<String, String>(p));
				return String.valueOf(e.getKey());
			}
		}
		int id = nextCertUserId++;
		certUsers.put(id, new LinkedHashMap<String, String>(p));
		return String.valueOf(id);
	}

	/** {userID, surveyMCs, surveyFreeResponse} -> SUCCESS, or FAILURE for an unknown user id. */
	private String postSurvey(Map<String, String> p) {
		Integer id = number(get(p, "userID"));
		if (id == null || !certUsers.containsKey(id)) return FAILURE;
		List<Map<String, String>> list = surveys.get(id);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			surveys.put(id, list);
		}
		list.add(new LinkedHashMap<String, String>(p));
		return SUCCESS;
	}

	/**
	 * The survey's form (names, userID, course fields) or the loader's {userEmail, courseName,
	 * courseNo, units, type} -> a message naming the user and the course; FAILURE for an unknown
	 * loader user.
	 */
	private String certificate(Map<String, String> p) {
		Map<String, String> user;
		if (p.containsKey("userEmail")) {
			String email = key(get(p, "userEmail"));
			user = null;
			GroupUser u = groupUsers.get(email);
			if (u != null) {
				user = u.data;
			} else {
				for (Map<String, String> c : certUsers.values()) {
					if (key(c.get("email")).equals(email)) user = c;
				}
			}
			if (user == null) return FAILURE;
		} else {
			user = p;
			if (get(p, "firstName").isEmpty() && get(p, "lastName").isEmpty()) return FAILURE;
		}
		String who = (get(user, "firstName") + " " + get(user, "lastName")).trim();
		String email = get(user, "email");
		Map<String, String> issued = new LinkedHashMap<String, String>(p);
		issued.put("name", who);
		certificates.add(issued);
		return "A certificate for " + who + " for the course " + get(p, "courseName") + " (course no. "
				+ get(p, "courseNo") + ", " + get(p, "units") + " " + get(p, "type") + " CEH) has been sent to "
				+ email + ".";
	}

	/** ?db= -> name,score,time,date; rows, best first. */
	private String highScoreTable(Map<String, String> p) {
		List<String[]> rows = highScores.get(get(p, "db"));
		StringBuilder sb = new StringBuilder();
		if (rows != null) {
			for (String[] r : rows) {
				sb.append(r[0]).append(',').append(r[1]).append(',').append(r[2]).append(',').append(r[3]).append(';');
			}
		}
		return sb.toString();
	}

	/** ?db=&name=&score=&time=&date= -> SUCCESS; the row joins that table. */
	private String submitHighScore(Map<String, String> p) {
		Integer score = number(get(p, "score"));
		if (score == null || get(p, "db").isEmpty() || get(p, "name").isEmpty()) return FAILURE;
		List<String[]> rows = highScores.get(get(p, "db"));
		if (rows == null) {
			rows = new ArrayList<String[]>();
			highScores.put(get(p, "db"), rows);
		}
		rows.add(new String[]{get(p, "name"), String.valueOf(score), get(p, "time"), get(p, "date")});
		Collections.sort(rows, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Integer.parseInt(b[1]) - Integer.parseInt(a[1]);
			}
		});
		return SUCCESS;
	}
}
