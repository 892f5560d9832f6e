package apex.jorje.semantic.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads, writes and deletes files at the root of the class path, where classes are loaded from.
 */
public final class FileUtil {
    private static final FileUtil INSTANCE = new FileUtil();

    private FileUtil() {
    }

    public static FileUtil get() {
        return INSTANCE;
    }

    /**
     * The path of the named file in the first class path folder.
     */
    public Path resolve(String name) {
        // Works only when the class path root is a directory; if the root URL is null, toPath
        // throws NullPointerException.
        return toPath(FileUtil.class.getClassLoader().getResource("")).resolve(name);
    }

    /**
     * The path of the named class path resource, or null when there is none.
     */
    public Path loadFile(String name) {
        URL url = FileUtil.class.getClassLoader().getResource(name);
        // A resource found inside a jar has no default file system path, so toPath can still fail.
        return url == null ? null : toPath(url);
    }

    public String readFile(Path path) {
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped so callers need no throws clause; the original exception is kept as the
            // cause.
            throw new UncheckedIOException(e);
        }
    }

    public boolean deleteFile(Path path) {
        try {
            // Returns false when the file was already gone; a non-empty directory still throws.
            return Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path toPath(URL url) {
        try {
            return Paths.get(url.toURI());
        } catch (URISyntaxException e) {
            // A URL that is not a valid URI, such as one with unescaped spaces, becomes an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
