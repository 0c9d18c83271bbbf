// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.ImageMessageBody): in-memory, for running under Robolectric.
package com.easemob.chat;

import java.io.File;

/**
 * Body of a picture message: only the file name is kept.
 */
public class ImageMessageBody extends MessageBody {

	private final String fileName;

	public ImageMessageBody(File imageFile) {
		this.fileName = imageFile.getName();
	}

	public String getFileName() {
		return fileName;
	}
}
