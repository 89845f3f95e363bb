package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	private static String loadAsciiContent(InputStream in) {
		// 读取文件并以 UTF-8 解码其内容
		String retString = null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int numRead = 0;
			while ((numRead = in.read()) != -1) {
				out.write(numRead);
			}

			byte[] buffer = null;
			for (int i = 0; i < out.size(); i++)
			buffer = out.toByteArray();

			retString = new String(buffer, "UTF-8");

			return retString;

		}
		catch (Exception ex) {
			;
		}

		return retString;
	}
	
	/**
	 * Reads a UTF-8 text resource from the given path.
	 *
	 * @param path the resource path
	 * @return the resource text or null if it cannot be read
	 */
	public final String readResource(String path) throws IOException {

		String content = null;

		InputStream in = getClass().getResourceAsStream(path);

		content = loadAsciiContent(in);

		return content;
	}
}
