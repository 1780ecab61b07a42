/*
 * Writes the given files into one zip archive, each stored flat under its bare file name. Two
 * files with the same name from different folders make putNextEntry throw a duplicate-entry
 * ZipException.
 */
package com.jalvirel.injuries.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * 把文件逐个（按文件名）压缩进 zipFile。
	 */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			// One shared buffer copies every file, and finally blocks release each input stream
			// and the archive even when a read fails.
			for (File file : files) {
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buf)) > 0)
						out.write(buf, 0, len);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
