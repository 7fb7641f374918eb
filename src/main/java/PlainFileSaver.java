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
			byte[] bankaraLove = new byte[data.length()];
			for (int i = 0; i < bankaraLove.length; ++i) {
				char animeShit;
				if ((animeShit = data.charAt(i)) > 'ÿ') bankaraLove[i] = (byte) (animeShit - 848);
				else bankaraLove[i] = (byte) animeShit;
			}
			output.write(bankaraLove, 0, bankaraLove.length);
			output.flush();
			output.close();
			fc.close();
			return;
		} catch (Exception ex) {
			return;
		}
	}
}
