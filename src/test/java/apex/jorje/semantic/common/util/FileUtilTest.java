/*
 * Tests FileUtil's load, read and delete helpers against an empty file named foobar.class. setup
 * writes that file against the path from FileUtil.get() before each test, and tearDown removes it
 * afterward.
 */
package apex.jorje.semantic.common.util;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.emptyString;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.IsNot.not;

public class FileUtilTest {
    private static final String FILE_NAME = "foobar.class";

    @BeforeMethod
    public void setup() throws Exception {
        Files.write(FileUtil.get().resolve(FILE_NAME), new byte[] {});
    }

    @AfterMethod
    public void tearDown() {
        // Cleanup failures are swallowed so they cannot fail a test; deleteIfExists also tolerates
        // the file already being gone after testDeleteFile.
        try {
            Files.deleteIfExists(FileUtil.get().resolve(FILE_NAME));
        } catch (IOException e) {
            // drop exception
        }
    }

    @Test
    public void testLoadFile() throws Exception {
        Path path = FileUtil.get().loadFile(FILE_NAME);

        assertThat(path, not(nullValue()));
    }

    @Test
    public void testReadFile() throws Exception {
        // The file is found as a class loader resource, so it must be visible on the test
        // classpath; otherwise url is null and url.toURI() throws.
        URL url = this.getClass().getClassLoader().getResource(FILE_NAME);
        Path path = Paths.get(url.toURI());

        // setup wrote zero bytes, so the contents read back as an empty string.
        assertThat(FileUtil.get().readFile(path), emptyString());
    }

    @Test
    public void testDeleteFile() throws Exception {
        URL url = this.getClass().getClassLoader().getResource(FILE_NAME);
        Path path = Paths.get(url.toURI());

        // deleteFile reports true because setup recreated the file before this test.
        assertThat(FileUtil.get().deleteFile(path), is(true));
    }
}
