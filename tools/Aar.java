// Build step run by the pom (java tools/Aar.java ...): unpacks the AAR libraries, which Maven
// cannot put on a class path, copies their classes into the build output and, for the main
// build, makes R and the compiled resources with Debian's aapt.
// Usage: Aar main TARGET AARS FRAMEWORK_RES | Aar test TARGET AARS
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aar {
    public static void main(String[] args) throws Exception {
        // The first argument picks the mode: only the literal "main" selects the main build, and
        // any other value, such as "test", takes the test path.
        boolean main = args[0].equals("main");
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path classes = target.resolve(main ? "classes" : "test-classes");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (String aar : args.length > 2 ? args[2].split(File.pathSeparator) : new String[0]) {
            if (aar.isEmpty()) continue;
            // Each AAR gets its own folder named from the file, e.g. "foo-1.0.aar" unpacks to
            // target/aar/foo-1.0.
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            unzip(new FileInputStream(aar), dir, null);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    libs.forEach(jars::add);
                }
            }
            // Classes from every jar land in one output tree, so a later jar overwrites a
            // same-named class from an earlier one.
            for (Path jar : jars) unzip(Files.newInputStream(jar), classes, ".class");
            Path res = dir.resolve("res");
            // Only the main build collects resources, and an empty res folder is ignored.
            if (main && Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res.toString());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // If the manifest has no package attribute, the resource folder is still passed to
                // aapt but no extra R package is requested.
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path project = target.getParent();
        if (!main) {
            // The test config points at target/resources.ap_, which only the main build writes, so
            // the main build must run first.
            Path config = classes.resolve("com/android/tools/test_config.properties");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                    + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                    + "android_custom_package=com.cyleto.lastexpenseminet\n");
            return;
        }
        Path generated = target.resolve("generated-sources/aapt");
        Files.createDirectories(generated);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[3], "-J", generated.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // Joined package names, e.g. "a.b:c.d", make aapt emit an R class for each library package
        // as well.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // The aapt output goes straight to the build console, and the call blocks until aapt
        // exits.
        int code = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed with exit code " + code);
    }

    /** Extracts the entries (only those ending in suffix, when given) into dir. */
    private static void unzip(InputStream in, Path dir, String suffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Folders are skipped because their parent folders are created per file, and
                // META-INF entries are never copied.
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))
                        || e.getName().startsWith("META-INF")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir, such as "../x", are skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
