// Stand-in for libpd's IoUtils (Pure Data for Android): unzips an archive into a folder.
package org.puredata.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips into the target folder, skipping existing files unless overwriting, and returns the files
 * written.
 */
public class IoUtils {
	public static List<File> extractZipResource(InputStream in, File targetDir, boolean overwrite) throws IOException {
		List<File> files = new ArrayList<>();
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
			File file = new File(targetDir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else if (overwrite || !file.exists()) {
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					zip.transferTo(out);
				}
				files.add(file);
			}
		}
		return files;
	}
}
