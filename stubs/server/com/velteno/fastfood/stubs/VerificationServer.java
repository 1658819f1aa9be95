package com.velteno.fastfood.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the purchase verification and nonce server, which cannot be reached here. A small
 * HTTP server on 127.0.0.1 at the port and path of the game's server URLs; the URLs' host names
 * are pointed at this machine by the hosts file in surefire's argLine. It answers the forms the
 * game posts: getnonce=1 gets a fresh nonce, and signature with signedData gets the MD5 hex of
 * the productId that the signed purchase JSON names.
 */
public class VerificationServer
{
	public static final int PORT = 8080;
	public static final String PATH = "/svs/servlets/servlet/IAB_svs";

	private final HttpServer mServer;
	private final AtomicLong mLastNonce = new AtomicLong(System.nanoTime() & 0xFFFFFFFFL);
	private volatile int mRequestCount;

	public VerificationServer() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.createContext(PATH, this::answer);
	}

	public void start()
	{
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	public int getRequestCount()
	{
		return mRequestCount;
	}

	public long getLastNonce()
	{
		return mLastNonce.get();
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		mRequestCount++;
		Map<String, String> form = readForm(exchange.getRequestBody());
		JsonObject reply = new JsonObject();
		if ("1".equals(form.get("getnonce")))
		{
			reply.addProperty("nonce", mLastNonce.incrementAndGet());
		}
		else
		{
			String productId = productIdOf(form.get("signedData"));
			if (form.containsKey("signature") && productId != null)
			{
				reply.addProperty("response", md5Hex(productId));
			}
			else
			{
				reply.addProperty("error", "no signed purchase naming a productId");
			}
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static Map<String, String> readForm(InputStream in) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String productIdOf(String signedData)
	{
		try
		{
			JsonElement productId = JsonParser.parseString(signedData).getAsJsonObject().get("productId");
			return productId == null ? null : productId.getAsString();
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String md5Hex(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
