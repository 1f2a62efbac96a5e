// Stand-in for the two outside servers the app reads, which this machine can't reach: the
// intraday quote CSV (/query, see StaticUtil) and the company-list page (/finance, see SAUtil).
// Both answers are computed from market.csv beside this file: exchange,ticker,name,price.
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketServer {
	private static final Pattern SYMBOL = Pattern.compile("symbol=([^&]*)");
	private static final Pattern EXCHANGE = Pattern.compile("exchange == \"([^\"]*)\"");

	/**
	 * Starts the server on loopback; port 0 takes a free one.
	 */
	public static HttpServer start(int port) throws IOException {
		final List<String[]> companies = Files.readAllLines(Paths.get("stubs/market/market.csv")).stream()
				.map(line -> line.split(",")).toList();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/query", exchange -> {
			String symbol = find(SYMBOL, exchange);
			StringBuilder csv = new StringBuilder("timestamp,open,high,low,close,volume\n");
			for (String[] company : companies) {
				if (company[1].equals(symbol)) {
					String price = company[3];
					csv.append(LocalDateTime.now().withNano(0)).append(',').append(price).append(',').append(price)
							.append(',').append(price).append(',').append(price).append(",0\n");
				}
			}
			answer(exchange, csv.toString());
		});
		server.createContext("/finance", exchange -> {
			String code = find(EXCHANGE, exchange);
			StringBuilder html = new StringBuilder("<html><body>\n");
			for (String[] company : companies) {
				if (company[0].equals(code)) {
					html.append("<a id=rc-").append(company[1]).append('>').append(company[2]).append("</a> ")
							.append("<a id=rct-").append(company[1]).append('>').append(company[1]).append("</a>\n");
				}
			}
			answer(exchange, html.append("</body></html>\n").toString());
		});
		server.start();
		return server;
	}

	private static String find(Pattern pattern, HttpExchange exchange) {
		Matcher matcher = pattern.matcher(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
		return matcher.find() ? matcher.group(1) : "";
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
