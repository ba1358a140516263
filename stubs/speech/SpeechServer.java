// Stand-in for the speech web service ConvertSTT posts its FLAC (16 kHz) to: a small HTTP server
// on 127.0.0.1 that decodes the posted body with flac, recognises it with Debian's
// pocketsphinx_continuous (en-us) and answers {"hypotheses":[{"utterance":"..."}]}, or
// {"hypotheses":[]} when nothing is heard.
// Run: java stubs/speech/SpeechServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SpeechServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", SpeechServer::recognize);
		server.start();
		System.out.println("Speech stand-in listening on http://127.0.0.1:" + args[0] + "/");
	}

	/**
	 * Answers one posted FLAC with what pocketsphinx hears in it.
	 */
	private static void recognize(HttpExchange exchange) {
		String answer = "{\"hypotheses\":[]}";
		int status = 200;
		try {
			File flac = File.createTempFile("speech", ".flac");
			File wav = new File(flac.getPath().replace(".flac", ".wav"));
			try {
				Files.write(flac.toPath(), exchange.getRequestBody().readAllBytes());
				run("flac", "-d", "-f", "-s", "-o", wav.getPath(), flac.getPath());
				String text = run("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
						.trim().replaceAll("\\s+", " ");
				if (!text.isEmpty()) {
					answer = "{\"hypotheses\":[{\"utterance\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]}";
				}
			} finally {
				flac.delete();
				wav.delete();
			}
		} catch (Exception e) {
			answer = "{\"error\":\"" + e.getMessage() + "\"}";
			status = 500;
		}
		try {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs a tool and returns its standard output; a failing tool throws.
	 */
	private static String run(String... command) throws Exception {
		Process proc = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (proc.waitFor() != 0) {
			throw new Exception(command[0] + " failed");
		}
		return out;
	}
}
