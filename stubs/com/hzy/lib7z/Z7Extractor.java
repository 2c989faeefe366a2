// Stand-in for hzy's lib7z Z7Extractor (a native 7-Zip binding no registry serves): Apache Commons
// Compress's SevenZFile (with XZ for LZMA) extracts the archive.
package com.hzy.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Z7Extractor {
    // Extracts every entry of archivePath into outDir.
    public static void extractFile(String archivePath, String outDir, IExtractCallback callback)
            throws IOException {
        // SCVActivity's loading thread interrupts itself before it extracts; the native library
        // ignores that, but an interrupted thread would close SevenZFile's FileChannel.
        boolean interrupted = Thread.interrupted();
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archivePath).get()) {
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int length;
                    while ((length = sevenZ.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
