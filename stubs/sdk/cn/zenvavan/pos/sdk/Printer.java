// Stand-in for the Weipos POS SDK's cn.zenvavan.pos.sdk.Printer (the device SDK is not available here).
// Prints to text: each printed line (text as given, a QR code as "[QR] data", a new line as an
// empty line) is appended to the file named by the system property fasttao.printer.log
// (default: fasttao-printer.log in java.io.tmpdir) and kept in PRINTED_LINES.
package cn.zenvavan.pos.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.util.Log;

public class Printer implements IPrint {

	public enum FontFamily {
		SONG
	}

	public enum FontSize {
		SMALL, MEDIUM, LARGE, EXTRALARGE
	}

	public enum FontStyle {
		NORMAL, BOLD
	}

	/** Every line printed in this process, oldest first. */
	public static final List<String> PRINTED_LINES = Collections.synchronizedList(new ArrayList<String>());

	/** Made by Weipos.openPrinter(). */
	public Printer() {
	}

	/**
	 * family, size, style and gravity are ignored: only the text reaches the log, where the device
	 * would apply them to the paper.
	 */
	public void printText(String text, FontFamily family, FontSize size, FontStyle style, Gravity gravity) {
		print(text);
	}

	/**
	 * No QR image is made; size and gravity are ignored.
	 */
	public void printQrCode(String data, int size, Gravity gravity) {
		print("[QR] " + data);
	}

	public void startNewLine() {
		print("");
	}

	private static void print(String line) {
		PRINTED_LINES.add(line);
		File file = new File(System.getProperty("fasttao.printer.log",
				new File(System.getProperty("java.io.tmpdir"), "fasttao-printer.log").getPath()));
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			out.write(line);
			out.write("\n");
		} catch (IOException e) {
			Log.e("Printer", "cannot write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
