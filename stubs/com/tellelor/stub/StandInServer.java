package com.tellelor.stub;

import com.tellelor.game.CommandTranslator;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game's server, which this project cannot have: plain HTTP and the binary
 * WebSocket protocol on one port of 127.0.0.1. It keeps players, balances and tables in memory and
 * answers each command from its request. Frames are read and written with the client's own
 * InboundMessage, OutboundMessage and CommandTranslator. Everything runs under the server's lock.
 */
public class StandInServer {
	/** A command the client sends; the handler replies through the session. */
	public interface Command {
		void handle(Session session, InboundMessage in) throws Exception;
	}

	/** Writes a payload. */
	public interface Payload {
		void write(OutboundMessage out) throws IOException;
	}

	public final MockWebServer web = new MockWebServer();
	public final CommandTranslator ct;
	public final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	final Map<String, Command> commands = new HashMap<>();
	public final List<Session> sessions = new ArrayList<>();
	public final Accounts accounts = new Accounts(this);
	public final Profiles profiles = new Profiles(this);
	public final Mails mails = new Mails(this);
	public final Money money = new Money(this);
	public final Tables tables = new Tables(this);
	public final DiceTables diceTables = new DiceTables(this);
	public final CardTables cardTables = new CardTables(this);
	public final Slots slots = new Slots(this);
	public final HighLow highLow = new HighLow(this);
	public final Chat chat = new Chat(this);
	public final List<String> crashReports = new ArrayList<>();

	public StandInServer() throws IOException {
		ct = new CommandTranslator(StandInServer.class.getResourceAsStream("/CommandCode.txt"));
		accounts.registerCommands();
		profiles.registerCommands();
		mails.registerCommands();
		money.registerCommands();
		tables.registerCommands();
		diceTables.registerCommands();
		cardTables.registerCommands();
		slots.registerCommands();
		highLow.registerCommands();
		chat.registerCommands();
	}

	public void register(String code, Command command) {
		commands.put(code, command);
	}

	/** Runs a task under the server's lock after a delay. */
	public void later(long millis, Runnable task) {
		timer.schedule(() -> {
			synchronized(this) {
				try {
					task.run();
				}
				catch(RuntimeException exc) {
					exc.printStackTrace();
				}
			}
		}, millis, TimeUnit.MILLISECONDS);
	}

	public static String resource(String name) {
		try(InputStream in = StandInServer.class.getResourceAsStream("/" + name)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch(IOException exc) {
			return null;
		}
	}

	public void start(int port) throws IOException {
		web.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return serve(request);
			}
		});
		web.start(InetAddress.getByName("127.0.0.1"), port);
	}

	/** Closes the open connections first: the web server waits for them to end. */
	public void stop() throws IOException {
		timer.shutdownNow();
		synchronized(this) {
			for(Session s : new ArrayList<>(sessions)) s.close();
		}
		web.shutdown();
	}

	public int getPort() {
		return web.getPort();
	}

	private MockResponse serve(RecordedRequest request) {
		String path = request.getRequestUrl().encodedPath();
		String body = null;
		switch(path) {
			case "/ws/gameServer":
				return new MockResponse().withWebSocketUpgrade(new Session(this));
			case "/status.jsp":
				body = "ALIVE";
				break;
			case "/list_quick_messages.jsp":
				body = resource("stub/quick_messages.txt");
				break;
			case "/list_black_listed_words.jsp":
				body = resource("stub/black_listed_words.txt");
				break;
			case "/get_app_data.jsp":
				body = resource("stub/app_data.txt");
				break;
			case "/crash_report.jsp":
				synchronized(this) {
					crashReports.add(request.getRequestUrl().queryParameter("result"));
				}
				body = "";
				break;
			case "/assets.zip":
				byte[] zip = assets(request.getRequestUrl().queryParameter("entries"));
				return zip == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new okio.Buffer().write(zip));
			default:
				if(path.startsWith("/locales/")) body = resource(path.substring(1));
				else if(path.startsWith(Profiles.IMAGES)) return profiles.image(path.substring(Profiles.IMAGES.length()));
		}
		return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
	}

	/** An asset package: the client's own files named in entries (comma-separated), zipped; null if none is found. */
	private static byte[] assets(String entries) {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try(java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			for(String entry : String.valueOf(entries).split(",")) {
				try(InputStream in = StandInServer.class.getResourceAsStream("/" + entry)) {
					if(in == null) continue;
					zip.putNextEntry(new java.util.zip.ZipEntry(entry));
					in.transferTo(zip);
				}
			}
		}
		catch(IOException exc) {
			return null;
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer();
		server.start(Integer.parseInt(args[0]));
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "; console commands: " + String.join(", ", Chat.CONSOLE));
		java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = console.readLine()) != null;) {
			if(line.isBlank()) continue;
			synchronized(server) {
				try {
					System.out.println(server.chat.console(line));
				}
				catch(RuntimeException exc) {
					System.out.println("Failed: " + exc);
				}
			}
		}
	}
}
