package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	/**
	 * Reads byte by byte to the end, then decodes everything as UTF-8. The stream is closed in
	 * finally even if reading or decoding throws.
	 */
	private static String loadUtf8Content(InputStream in) throws IOException {
		// 读取文件并以 UTF-8 解码其内容
		String retString = null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int numRead = 0;
			while ((numRead = in.read()) != -1) {
				out.write(numRead);
			}

			retString = new String(out.toByteArray(), "UTF-8");

			return retString;

		}
		finally {
			in.close();
		}
	}
	
	/**
	 * Reads a UTF-8 text resource from the given path.
	 *
	 * @param path the resource path
	 * @return the resource text
	 * @throws IOException if the resource is missing or cannot be read
	 */
	public final String readResource(String path) throws IOException {

		String content = null;

		InputStream in = getClass().getResourceAsStream(path);
		// getResourceAsStream returns null for a missing resource. That case becomes an
		// IOException, so callers deal with a single failure type.
		if (in == null) {
			throw new IOException("No Find File " + path);
		}

		content = loadUtf8Content(in);

		return content;
	}
}
