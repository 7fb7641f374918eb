import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a string to a file through FileConnection, creating the file if needed and
 * truncating an existing one.
 * Characters above U+00FF are shifted down by 848, which maps the Cyrillic letters
 * А-я onto their Windows-1251 codes; all errors are ignored.
 */
public final class PlainFileSaver {
	public static void save(String path, String data) {
		try {
			FileConnection fc;
			if (!(fc = (FileConnection) Connector.open("file:///" + path)).exists())
				fc.create();
			else fc.truncate(0);
			DataOutputStream output = fc.openDataOutputStream();
			byte[] bytes = new byte[data.length()];
			for (int i = 0; i < bytes.length; ++i) {
				char c;
				if ((c = data.charAt(i)) > 'ÿ') bytes[i] = (byte) (c - 848);
				else bytes[i] = (byte) c;
			}
			output.write(bytes, 0, bytes.length);
			output.flush();
			output.close();
			fc.close();
			return;
		} catch (Exception ex) {
			return;
		}
	}
}
