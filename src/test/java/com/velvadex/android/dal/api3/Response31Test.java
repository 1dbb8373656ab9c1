/*
 * Checks how Response31 reads and writes JSON. fromJson fills a subclass whose type argument sets
 * the shape of the result's output, and writeFile stores the reply so that fromJson can read it
 * back. An output of another shape yields a status of -1, no data and a parsing error message
 * rather than an exception.
 */
package com.velvadex.android.dal.api3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class Response31Test {

	/**
	 * This concrete subclass gives fromJson a class whose output type is a map from strings to
	 * integers.
	 */
	protected static class MapWrapper extends Response31<Map<String, Integer>> {
	}

	private static InputStream json(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void replyIsReadAndWrittenBack() throws Exception {
		MapWrapper reply = Response31.fromJson(json("{\"result\":{\"status\":1,\"output\":{\"route_id\":7},\"errors\":[]}}"),
				MapWrapper.class);
		assertEquals(Integer.valueOf(1), reply.getResultStatus());
		assertEquals(Integer.valueOf(7), reply.getData().get("route_id"));

		File file = File.createTempFile("reply", ".json");
		file.deleteOnExit();
		reply.writeFile(file.getPath());
		assertEquals(Integer.valueOf(7), Response31.fromJson(new FileInputStream(file), MapWrapper.class).getData().get("route_id"));
	}

	@Test
	public void replyOfAnotherShapeHasStatusMinusOne() {
		MapWrapper reply = Response31.fromJson(json("{\"result\":{\"status\":0,\"output\":\"none\",\"errors\":[\"No such route\"]}}"),
				MapWrapper.class);
		// The server's status 0 becomes -1 because the string output cannot become a map, and the
		// first error is a parsing message.
		assertEquals(Integer.valueOf(-1), reply.getResultStatus());
		assertNull(reply.getData());
		assertTrue(reply.getErrors().get(0), reply.getErrors().get(0).startsWith("Object Parsing Error"));
	}
}
