/*
 * Round-trip tests for the app's two unzip routines, run with archives made by the app's zipFile
 * and zipFolder and a password-locked one made with zip4j. They also check that a missing file, a
 * non-zip file, and an entry pointing outside the target folder all reach the listener's failure
 * callback. The Unzipper interface gives both routines one signature so each loop can try every
 * pairing. The listener records the failing archive path in a one-slot array. The contents helper
 * maps each file's relative path to its bytes, so whole folder trees are compared in one
 * assertion.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brinotia.mobileframe.listeners.IArchiverListener;
import com.brinotia.mobileframe.utils.MobileFrameDeviceInfoUtil;
import com.brinotia.mobileframe.utils.MobileFrameZipUtil;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipTest extends MobileFrameTestBase {

    private interface Unzipper {
        void unzip(String zip, String to, IArchiverListener listener) throws Exception;
    }

    private static final Unzipper ZIP4J = (zip, to, l) -> MobileFrameZipUtil.unzipFile(zip, to, null, l);
    /**
     * drainIO runs before the results are read, so the listener and the output folder are checked
     * only after it.
     */
    private static final Unzipper DEVICE_INFO = (zip, to, l) -> {
        MobileFrameDeviceInfoUtil.unzipFile(zip, to, null, l);
        drainIO();
    };

    // Archives of zipFile and zipFolder open again, with either unzipper, to the same files.
    @Test
    public void zipFileAndZipFolderRoundTripThroughBothUnzippers() throws Exception {
        Path work = Files.createTempDirectory("ziptest");
        Path logs = work.resolve("Logs");
        Files.createDirectories(logs.resolve("databases"));
        Files.write(logs.resolve("2024-01-31.log"), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
        // Bytes such as 0xff check that binary data survives unchanged; contents reads them as
        // ISO-8859-1, which maps each byte to one char.
        Files.write(logs.resolve("databases/Resource.db"), new byte[]{0, 1, 2, 3, (byte) 0xff});
        // Keys are relative to work, for example Logs/2024-01-31.log. Each output must therefore
        // hold the Logs folder itself and not only its files.
        Map<String, String> expected = contents(work);

        String byZipFile = work.resolve("a.zip").toString();
        MobileFrameZipUtil.zipFile(logs.toString(), byZipFile, null);
        String byZipFolder = work.resolve("b.zip").toString();
        MobileFrameZipUtil.zipFolder(logs.toString(), byZipFolder);

        int n = 0;
        for (String zip : new String[]{byZipFile, byZipFolder}) {
            for (Unzipper unzipper : new Unzipper[]{ZIP4J, DEVICE_INFO}) {
                // n gives each of the four pairings its own folder, out0 to out3, so one run's
                // files cannot satisfy another's check; the locked archive then uses out4.
                Path out = Files.createDirectories(work.resolve("out" + n++));
                String[] failed = new String[1];
                unzipper.unzip(zip, out.toString(), listener(failed));
                assertNull(failed[0]);
                // The message names the archive and the folder, so a failure shows which of the
                // four pairings broke.
                assertEquals(zip + " -> " + out, expected, contents(out));
            }
        }

        // an archive locked with a password opens with it
        String locked = work.resolve("c.zip").toString();
        // ZIP_STANDARD encryption with the password pw is passed unchanged to unzipFile below.
        ZipParameters encrypted = new ZipParameters();
        encrypted.setEncryptFiles(true);
        encrypted.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zip = new ZipFile(locked, "pw".toCharArray())) {
            zip.addFolder(logs.toFile(), encrypted);
        }
        Path out = Files.createDirectories(work.resolve("out" + n));
        String[] failed = new String[1];
        MobileFrameZipUtil.unzipFile(locked, out.toString(), "pw", listener(failed));
        assertNull(failed[0]);
        assertEquals(expected, contents(out));
    }

    // Rules: a missing or unreadable archive and an entry leaving the target folder fail.
    @Test
    public void badArchivesReportFailure() throws Exception {
        Path work = Files.createTempDirectory("ziptest");
        Path garbage = work.resolve("garbage.zip");
        Files.write(garbage, "not a zip".getBytes(StandardCharsets.UTF_8));
        Path evil = work.resolve("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil.toFile()))) {
            // This entry's path climbs out of the target folder, so extracting it as written would
            // create escaped.txt in work.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Path target = Files.createDirectories(work.resolve("target"));
        for (Unzipper unzipper : new Unzipper[]{ZIP4J, DEVICE_INFO}) {
            for (Path zip : new Path[]{work.resolve("missing.zip"), garbage, evil}) {
                String[] failed = new String[1];
                unzipper.unzip(zip.toString(), target.toString(), listener(failed));
                // Each bad archive must report failure with the exact path that was passed in; a
                // null slot means the listener was never told.
                assertEquals(zip.toString(), zip.toString(), failed[0]);
            }
        }
        // Even with failure reported, nothing may have been written outside the target folder.
        assertFalse(Files.exists(work.resolve("escaped.txt")));
    }

    /**
     * Only failures are recorded; the start, progress and success callbacks are ignored, so a null
     * slot after a run means no failure was reported.
     */
    private static IArchiverListener listener(String[] failed) {
        return new IArchiverListener() {
            @Override
            public void onSuccessArchiver(String fileZipPath) {
            }

            @Override
            public void onFailArchiver(String fileZipPath, String errorText) {
                failed[0] = fileZipPath;
            }

            @Override
            public void onStartArchiver() {
            }

            @Override
            public void onProgressArchiver(int progress, int remainTime) {
            }
        };
    }

    /** Relative path -> content of every file under the folder (zips left out). */
    private static Map<String, String> contents(Path root) throws Exception {
        Map<String, String> out = new TreeMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Archives and the out folders are skipped, so comparing the work folder sees only
                // the source tree. Without this, expected would pick up outputs if computed later.
                if (Files.isRegularFile(p) && !p.toString().endsWith(".zip") && !root.relativize(p).toString().startsWith("out")) {
                    out.put(root.relativize(p).toString(), new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
                }
            }
        }
        return out;
    }
}
