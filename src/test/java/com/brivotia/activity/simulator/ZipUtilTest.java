/*
 * Checks ZipUtil round trips and extraction rules against files in a JUnit temporary folder. A
 * folder zipped and unzipped keeps its tree under its own name. An entry whose path climbs out of
 * the target is skipped while the others still extract, and nested entries get their parent
 * folders created. unzipToTempRecord writes the file entries of an archive to one fixed file, so
 * the last file wins, and returns an empty string when there is no file entry.
 */
package com.brivotia.activity.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Takes alternating entry names and contents, e.g. ("a.rec", "first", "b.rec", "second") gives
     * two entries. An odd count would fail at i + 1, and a name ending in "/" with empty text
     * yields a directory entry.
     */
    private File zipOf(String... namesAndTexts) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void zipAndUnzipKeepTheTreeAndSkipEntriesOutsideTheTarget() throws Exception {
        File src = tmp.newFolder("save");
        new File(src, "slot").mkdir();
        Files.write(new File(src, "slot/state.bin").toPath(), "state".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "save.zip");
        ZipUtil.zip(src.getPath(), zip.getPath());

        File out = tmp.newFolder("out");
        ZipUtil.unzip(zip.getPath(), out.getPath());
        // The archive root is the source folder's own name, so the file lands under out/save
        // rather than directly in out.
        assertEquals("state", read(new File(out, "save/slot/state.bin")));

        File target = tmp.newFolder("target");
        // "../evil.txt" would resolve to the temporary root beside target. The asserts check it
        // was not written and that ok.txt after it was still extracted, so skipping one entry does
        // not abort the rest.
        ZipUtil.unzip(zipOf("../evil.txt", "x", "ok.txt", "y").getPath(), target.getPath());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertEquals("y", read(new File(target, "ok.txt")));

        // Reuses the non-empty target and checks that the missing sub/deep folders are created for
        // the entry.
        ZipUtil.unzip(zipOf("sub/deep/file.txt", "z").getPath(), target.getPath());
        assertEquals("z", read(new File(target, "sub/deep/file.txt")));
    }

    @Test
    public void unzipToTempRecordKeepsTheLastFileOnly() throws Exception {
        File dir = tmp.newFolder("replay");
        // The "d/" directory entry is ignored. a.rec and b.rec are both written to
        // tempReplay.record, and "second" remains because it comes last.
        String path = ZipUtil.unzipToTempRecord(zipOf("d/", "", "a.rec", "first", "b.rec", "second").getPath(), dir.getPath());
        assertEquals(new File(dir, "tempReplay.record").getPath(), path);
        assertEquals("second", read(new File(path)));
        // An archive with only a directory entry yields "" rather than a path.
        assertEquals("", ZipUtil.unzipToTempRecord(zipOf("only/", "").getPath(), dir.getPath()));
    }
}
