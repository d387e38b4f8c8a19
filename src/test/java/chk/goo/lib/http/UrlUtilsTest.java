/*
 * Checks how UrlUtils takes a file name from a URL and how it form-encodes text.
 */
package chk.goo.lib.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void fileNameIsTheLastPathSegmentWithoutTheQueryString() {
        // The slash inside the query must not be read as a path separator.
        assertEquals("cat.png", UrlUtils.getFileName("http://h/img/cat.png?size=2/x"));
    }

    @Test
    public void fileNameWithoutADotIsEmpty() {
        // The dots in the host path and the query must not count.
        assertEquals("", UrlUtils.getFileName("http://h/a.b/download?name=cat.png"));
    }

    @Test
    public void encodeTrimsOnlyWhenAsked() {
        // Spaces become + and & becomes %26; with trim set to false, the outer spaces stay as +.
        assertEquals("a+b%26c", UrlUtils.encode(" a b&c ", true));
        assertEquals("+a+b%26c+", UrlUtils.encode(" a b&c ", false));
    }

    @Test
    public void encodeGivesEmptyForNull() {
        assertEquals("", UrlUtils.encode(null, true));
    }
}
