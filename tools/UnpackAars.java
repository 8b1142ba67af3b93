// Build step (run by exec-maven-plugin): the JVM cannot load classes from an .aar, so this writes
// each aar's classes.jar and libs/*.jar into a classes folder. Given the build folder as a third
// argument, it also copies each aar's res/ out and runs Debian's aapt over the app's and the aars'
// resources, writing R for the app and every aar package and the resource apk Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class UnpackAars {
    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        Path classes = Paths.get(args[1]);
        Path build = args.length > 2 ? Paths.get(args[2]) : null;
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-A", "src/main/assets", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        // Sorting fixes the order: a class in several aars ends up as the copy from the aar whose
        // name sorts last, and the -S folders are added in name order.
        Arrays.sort(aars);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    // The jars sit inside the aar, so each is read as a zip stream from its entry.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unzip(new ZipInputStream(zip.getInputStream(entry)), classes);
                    } else if (build != null && name.startsWith("res/") && !entry.isDirectory()) {
                        Path target = build.resolve("aar-res").resolve(aar.getName()).resolve(name);
                        Files.createDirectories(target.getParent());
                        Files.copy(zip.getInputStream(entry), target, StandardCopyOption.REPLACE_EXISTING);
                    } else if (build != null && name.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        // Only the first package attribute counts; an aar whose manifest has none
                        // gets no R class of its own.
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            Path res = build == null ? null : build.resolve("aar-res").resolve(aar.getName()).resolve("res");
            // Only aars that actually held res/ files get an -S, and those come after the app's
            // own res.
            if (res != null && Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        // Without a build folder only the classes are unpacked; aapt is not run.
        if (build == null) return;
        Path r = build.resolve("generated-sources/r");
        Files.createDirectories(r);
        // aapt writes R for the app's package and, through --extra-packages, one for each aar
        // package, all into the -J folder.
        command.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", r.toString(), "-F", build.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit fails the build step, and the message shows the whole aapt command.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
    }

    static void unzip(ZipInputStream in, Path to) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Normalizing before the startsWith check drops entries whose names lead outside the
            // target folder, such as ones starting with "../".
            Path target = to.resolve(e.getName()).normalize();
            // META-INF is skipped so one jar's manifest or signature files don't end up in the
            // shared classes folder.
            if (e.isDirectory() || !target.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
            Files.createDirectories(target.getParent());
            // This reads only the current entry. A file that has the same name as one from an
            // earlier jar replaces it.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
