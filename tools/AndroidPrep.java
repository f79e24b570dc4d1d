/*
 * Converts a directory of Android library AARs into inputs a plain Java build and Robolectric can
 * use. The AARs are listed in name order, and those not already AndroidX are mapped to copies
 * under workDir/jetified that Jetifier writes. Each resulting AAR is then unpacked: its jars go
 * into the main or test class directory, its res/ into its own folder under workDir/res, its
 * assets/ into one shared workDir/assets, and its manifest package is collected. A single aapt run
 * then combines the app's manifest and resources with all of these to write R sources and the
 * resource apk.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step that does what the Android Gradle plugin did for this app: turns the support-library
 * AARs to AndroidX with Jetifier, puts every AAR's classes on the class path (test-only AARs into
 * the test classes) and runs aapt over the app's and the AARs' resources and assets, making R for
 * the app and every library package and the resource apk that Robolectric reads.
 *
 * Args: aarDir classesDir testClassesDir workDir manifest appRes genDir resourceApk frameworkApk
 */
public class AndroidPrep {

    /**
     * The nine arguments are read by position, so their order must match the Args line above.
     */
    public static void main(String[] args) throws Exception {
        Path aarDir = Path.of(args[0]), classes = Path.of(args[1]), testClasses = Path.of(args[2]);
        Path work = Path.of(args[3]);
        String manifest = args[4], appRes = args[5], gen = args[6], apk = args[7], framework = args[8];

        Path jetified = work.resolve("jetified");
        Files.createDirectories(jetified);
        List<Path> aars = new ArrayList<>();
        try (var list = Files.list(aarDir)) {
            // Sorting fixes the processing order, so the -S order and which AAR's file wins on
            // REPLACE_EXISTING (the later name) are the same on every run.
            list.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }

        // Gradle's Jetifier rewrote the libraries built on the old support library.
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // Holds one path per AAR in the same order: either the original or its Jetifier output,
        // which only exists after transform2 below has run.
        List<Path> resolved = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // These AARs are already on AndroidX and are used unchanged.
            if (name.startsWith("androidx.") || name.startsWith("com.google.android.material.")) {
                resolved.add(aar);
            } else {
                Path out = jetified.resolve(name);
                mappings.add(new FileMapping(aar.toFile(), out.toFile()));
                resolved.add(out);
            }
        }
        // Writes every mapped output file with the default Jetifier config; it must finish before
        // the loop below opens the jetified paths.
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
                false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform2(mappings, true, false);

        // -f overwrites existing outputs and -m creates package directories under the -J folder.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-M", manifest,
                "-S", appRes));
        // Keeps each library package once, in first-seen order.
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : resolved) {
            String name = aar.getFileName().toString();
            // An AAR named like androidx.test.core.aar goes to the test classes; all others go to
            // the main classes.
            Path target = name.startsWith("androidx.test") ? testClasses : classes;
            // For foo.aar this is workDir/res/foo. Entries such as res/values/x.xml land at
            // workDir/res/foo/res/values/x.xml, which is why the check below looks for a nested
            // res.
            Path res = work.resolve("res").resolve(name.replace(".aar", ""));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String path = entry.getName();
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unjar(zip.getInputStream(entry), target);
                    } else if ((path.startsWith("res/") || path.startsWith("assets/")) && !entry.isDirectory()) {
                        // Assets from every AAR share workDir/assets, so an asset with the same
                        // path in a later AAR replaces the earlier one.
                        Path file = (path.startsWith("res/") ? res : work).resolve(path);
                        Files.createDirectories(file.getParent());
                        Files.copy(zip.getInputStream(entry), file, StandardCopyOption.REPLACE_EXISTING);
                    } else if (path.equals("AndroidManifest.xml")) {
                        // Uses the first package="…" attribute; a manifest without one adds no
                        // extra package.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(entry).readAllBytes()));
                        if (m.find()) {
                            packages.add(m.group(1));
                        }
                    }
                }
            }
            if (Files.isDirectory(res.resolve("res"))) {
                command.addAll(List.of("-S", res.resolve("res").toString()));
            }
        }
        Files.createDirectories(Path.of(gen));
        if (Files.isDirectory(work.resolve("assets"))) {
            command.addAll(List.of("-A", work.resolve("assets").toString()));
        }
        // --auto-add-overlay lets the library -S folders add resources the app lacks;
        // --extra-packages, colon-joined, makes an R class for each library package as well.
        command.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", framework, "-J", gen, "-F", apk));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // inheritIO shows aapt's output on this console; a non-zero exit fails the build step.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    private static void unjar(InputStream in, Path target) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                // META-INF entries are skipped so signature and manifest files from different jars
                // are not merged into the class directory.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path file = target.resolve(entry.getName());
                Files.createDirectories(file.getParent());
                // ZipInputStream reads only to the end of the current entry, so this copies one
                // file; a class already present from an earlier jar is overwritten.
                Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
