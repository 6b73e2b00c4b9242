/*
 * Turns the dependency AARs listed by Maven into plain class folders and generated Android
 * resources for a Robolectric test run. main reads the runtime and test-only AAR lists, then calls
 * unpack for each list. unpack sends every embedded jar through extractJar. For runtime AARs only,
 * unpack also gathers each AAR's res folder and manifest package. Those gathered lists drive a
 * single aapt call, and the resulting apk and manifest paths are written into the test
 * configuration file.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by exec-maven-plugin in generate-sources (args: project dir, aar work dir,
 * framework-res.apk). Maven resolves AARs but puts none on a class path, so this unpacks
 * classes.jar and libs/*.jar of each into one classes folder per scope, runs Debian's aapt over the
 * project's and the runtime AARs' resources (R classes for all of their packages and the resource
 * apk), and writes the config Robolectric reads.
 */
public class AarPrep {

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]).toAbsolutePath();
        Path work = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        // The work dir's parent is treated as the build target folder, so the generated sources,
        // apk and config all land beside the work dir.
        Path target = work.getParent();

        Set<Path> runtime = readList(work.resolve("runtime.txt"));
        Set<Path> testOnly = readList(work.resolve("test.txt"));
        // An AAR named in both lists is unpacked only once, as runtime, so it also contributes its
        // resources and package.
        testOnly.removeAll(runtime);

        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        unpack(runtime, work.resolve("main-classes"), work.resolve("res"), packages, resDirs);
        // Passing nulls makes unpack copy only classes; test-only AARs contribute no resources or
        // R packages.
        unpack(testOnly, work.resolve("test-classes"), null, null, null);

        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path generated = target.resolve("generated-sources/r");
        Path apk = target.resolve("mobileframe-resources.apk");
        Files.createDirectories(generated);
        // Project resources come first, before the AAR folders; aapt gives the first matching -S
        // folder precedence, so project values win on a clash.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-S", project.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt expects the packages colon-separated, for example "a.b:c.d", and emits an R
            // class for each beside the manifest's own.
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", generated.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output into the Maven log, and the exit code is checked after
        // waitFor blocks.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        // Writing under test-classes puts the properties file on the test class path at the
        // resource path Robolectric looks up.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest + "\n");
    }

    /**
     * A missing list file yields an empty set. Otherwise, for example, " a.aar::b.aar\n" splits on
     * ':' (';' on Windows) into [a.aar, b.aar], dropping blanks and keeping first-seen order
     * without duplicates.
     */
    private static Set<Path> readList(Path file) throws IOException {
        Set<Path> paths = new LinkedHashSet<>();
        if (!Files.exists(file)) return paths;
        for (String p : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!p.isBlank()) paths.add(Paths.get(p.trim()));
        }
        return paths;
    }

    // Copies each AAR's jars' classes into classesDir; with resRoot, also keeps its res/ and package.
    private static void unpack(Set<Path> aars, Path classesDir, Path resRoot, List<String> packages, List<Path> resDirs) throws IOException {
        // resRoot must be non-null whenever resDirs is, since the final check resolves against it.
        Files.createDirectories(classesDir);
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            // Every ".aar" in the file name is removed, so "core-1.0.aar" gives the folder
            // "core-1.0". That keeps each AAR's resources in separate folders.
            String name = aar.getFileName().toString().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // All jars of all AARs share one classesDir, so a later jar's file
                        // overwrites a same-named earlier one.
                        extractJar(zip.getInputStream(e), classesDir);
                    } else if (resRoot != null && n.startsWith("res/") && !e.isDirectory()) {
                        Path out = resRoot.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            // aapt knows ids only as <item type="id">, not aapt2's <id> tag.
                            bytes = new String(bytes, StandardCharsets.UTF_8).replace("<id name=", "<item type=\"id\" name=")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, bytes);
                    } else if (packages != null && n.equals("AndroidManifest.xml")) {
                        Matcher m = pkg.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        // Only the first package="..." match in the manifest text is taken; a
                        // manifest without one adds nothing.
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // An AAR with no res entries gets no folder and so adds no -S argument.
            if (resDirs != null && Files.isDirectory(resRoot.resolve(name).resolve("res"))) {
                resDirs.add(resRoot.resolve(name).resolve("res"));
            }
        }
    }

    private static void extractJar(InputStream jar, Path classesDir) throws IOException {
        // ZipFile needs a file on disk, so the nested jar stream is first copied to a temporary
        // jar.
        Path tmp = Files.createTempFile("aar", ".jar");
        try {
            Files.copy(jar, tmp, StandardCopyOption.REPLACE_EXISTING);
            try (ZipFile zip = new ZipFile(tmp.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    // The jar manifest and signature files are dropped, so the merged folder holds
                    // no per-jar manifest or signature files.
                    if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF") || e.getName().matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                    Path out = classesDir.resolve(e.getName()).normalize();
                    // An entry whose normalized path leaves classesDir, such as "../x.class", is
                    // skipped.
                    if (!out.startsWith(classesDir)) continue;
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } finally {
            // The temporary jar is deleted even when reading or copying throws.
            Files.delete(tmp);
        }
    }
}
