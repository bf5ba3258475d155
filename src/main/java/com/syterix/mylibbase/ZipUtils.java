/*
 * Packs files into a zip archive and unpacks an archive into a folder. Both stream through the one
 * copy loop with a 64 KB buffer.
 */
package com.syterix.mylibbase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final int BUFF_SIZE = 64 * 1024;

	public interface zipProgress {
		/**
		 * Called after each file has been written, with its index in the collection (0 based).
		 */
		void progress(long cur);
	}

	/**
	 * Writes the files into one zip archive, each under its own name. progress may be null.
	 */
	public static void zipFiles(Collection<File> files, File zipFile, zipProgress progress) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		try {
			long i = 0;
			for (File f : files) {
				// Only the bare file name is stored, so folder structure is lost and two files
				// with the same name would give duplicate entries, which ZipOutputStream rejects.
				zos.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new BufferedInputStream(new FileInputStream(f), BUFF_SIZE);
				try {
					copy(in, zos);
				} finally {
					in.close();
				}
				zos.closeEntry();
				if (progress != null) {
					// Called once the entry is closed; with three files the calls get 0, 1 and 2.
					progress.progress(i);
				}
				i++;
			}
		} finally {
			// Closing writes the archive's central directory and closes the file, even when a copy
			// failed.
			zos.close();
		}
	}

	/**
	 * Unpacks a zip archive into outPath, creating the folders it holds.
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry entry;
			while ((entry = inZip.getNextEntry()) != null) {
				File out = new File(outPathString, entry.getName());
				// Canonical paths resolve "..", so an entry such as "../x" lands outside the base
				// and is refused before anything is written; the added separator keeps "/out" from
				// matching "/outside".
				String basePath = new File(outPathString).getCanonicalPath();
				String outPath = out.getCanonicalPath();
				if (!outPath.equals(basePath) && !outPath.startsWith(basePath + File.separator)) {
					throw new IOException("Zip entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// The parent folders are created here because a file entry can come before its
					// folder's entry, or the archive may have no folder entry at all.
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						// The zip stream reports end of input at the end of the current entry, so
						// copy takes only this entry's bytes.
						copy(inZip, os);
					} finally {
						os.close();
					}
				}
			}
		} finally {
			inZip.close();
		}
	}

	/**
	 * Neither stream is closed here; each caller closes its own.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
