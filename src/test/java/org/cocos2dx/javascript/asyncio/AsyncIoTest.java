/*
 * Tests AsyncIo, whose calls each take a session number and later answer onAsyncIoCallback with
 * that session and a result. The result helper waits for one session's answer, so a test issues
 * several calls and reads the answers back in any order. All paths lie under a temporary folder,
 * and batch calls take JSON arrays of names relative to a root folder.
 */
package org.cocos2dx.javascript.asyncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import org.cocos2dx.javascript.Script;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AsyncIoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String root;

    @Before
    public void start() {
        Script.start();
        root = tmp.getRoot().getPath();
    }

    private static JsonElement result(int session) throws InterruptedException {
        return Script.answer("onAsyncIoCallback", session).get("result");
    }

    /**
     * Writes UTF-8 text to a file under the root, making its parent folders first.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void queriesAnswerForFilesFoldersAndMissingPaths() throws Exception {
        String file = write("a.txt", "hello").getPath();
        new File(root, "sub").mkdir();
        String missing = root + "/missing";
        AsyncIo.exists(1, file);
        AsyncIo.exists(2, missing);
        // existsBatch resolves each name against the root and answers an array in the same order.
        AsyncIo.existsBatch(3, "[\"a.txt\",\"missing\"]", root);
        AsyncIo.isFile(4, file);
        AsyncIo.isDir(5, file);
        AsyncIo.isDir(6, root + "/sub");
        AsyncIo.size(7, file);
        AsyncIo.list(8, root);
        // list answers an object whose files array here holds a.txt and sub; a missing path or a
        // file answers {"success":false}.
        AsyncIo.list(9, missing);
        AsyncIo.list(10, file);

        assertTrue(result(1).getAsBoolean());
        assertFalse(result(2).getAsBoolean());
        assertEquals("[true,false]", result(3).toString());
        assertTrue(result(4).getAsBoolean());
        assertFalse(result(5).getAsBoolean());
        assertTrue(result(6).getAsBoolean());
        // size answers the byte count, 5 for "hello".
        assertEquals(5, result(7).getAsInt());
        assertEquals(2, result(8).getAsJsonObject().get("files").getAsJsonArray().size());
        assertEquals("{\"success\":false}", result(9).toString());
        assertEquals("{\"success\":false}", result(10).toString());
    }

    @Test
    public void changesAlterTheTree() throws Exception {
        String dir = root + "/made/deep";
        AsyncIo.mkdirp(1, dir);
        AsyncIo.createFile(2, root + "/new/file.txt");
        // A second createFile on the same path answers false, and so does mkdirp over that file.
        AsyncIo.createFile(3, root + "/new/file.txt");
        AsyncIo.mkdirp(4, root + "/new/file.txt");
        assertTrue(result(1).getAsBoolean());
        assertTrue(new File(dir).isDirectory());
        assertTrue(result(2).getAsBoolean());
        assertFalse("createFile on an existing file", result(3).getAsBoolean());
        assertFalse("mkdirp over a file", result(4).getAsBoolean());

        write("tree/a/1.txt", "one");
        write("tree/b.txt", "two");
        write("copy/old.txt", "old");
        // copy replaces the target folder, so copy/old.txt is gone; the test relies on this copy
        // finishing before the move of the same tree.
        AsyncIo.copy(5, root + "/tree", root + "/copy");
        AsyncIo.move(6, root + "/tree", root + "/moved/here");
        AsyncIo.copy(7, root + "/gone", root + "/copy2");
        assertTrue(result(5).getAsBoolean());
        assertEquals("one", new String(Files.readAllBytes(new File(root, "copy/a/1.txt").toPath())));
        assertFalse("copy replaces, not merges", new File(root, "copy/old.txt").exists());
        assertTrue(result(6).getAsBoolean());
        assertTrue(new File(root, "moved/here/a/1.txt").exists());
        assertFalse(new File(root, "tree").exists());
        assertFalse(result(7).getAsBoolean());

        AsyncIo.delete(8, root + "/copy");
        AsyncIo.delete(9, root + "/copy");
        assertTrue(result(8).getAsBoolean());
        assertFalse(new File(root, "copy").exists());
        // Deleting a path twice answers true both times.
        assertTrue("a missing path counts as deleted", result(9).getAsBoolean());
    }

    @Test
    public void batchesUseTheirRootsAndRefuseBadInput() throws Exception {
        write("src/x.txt", "x");
        write("src/y.txt", "y");
        // Name arrays of different lengths answer false, except an empty target array, which moves
        // each file under its own name.
        AsyncIo.moveBatch(1, "[\"x.txt\",\"y.txt\"]", "[\"z.txt\"]", root + "/src", root + "/dst");
        AsyncIo.moveBatch(2, "[\"x.txt\",\"y.txt\"]", "[]", root + "/src", root + "/dst");
        // Input that is not a JSON array answers false.
        AsyncIo.moveBatch(3, "not json", "[]", "", "");
        assertFalse("lengths differ", result(1).getAsBoolean());
        assertTrue(result(2).getAsBoolean());
        assertTrue(new File(root, "dst/x.txt").exists() && new File(root, "dst/y.txt").exists());
        assertFalse(result(3).getAsBoolean());

        AsyncIo.deleteBatch(4, "[\"x.txt\",\"y.txt\"]", root + "/dst");
        AsyncIo.deleteBatch(5, "{", "");
        assertTrue(result(4).getAsBoolean());
        assertEquals(0, new File(root, "dst").list().length);
        assertFalse(result(5).getAsBoolean());
    }

    @Test
    public void textRoundTripsAndMissingFilesFail() throws Exception {
        String path = write("t.txt", "").getPath();
        // Non-ASCII letters, quotes and a newline must survive the trip through the JSON answer.
        String text = "Grüße, 勇者 \"quoted\"\n";
        AsyncIo.writeString(1, path, text);
        AsyncIo.readString(2, path);
        AsyncIo.readString(3, root + "/none.txt");
        AsyncIo.writeString(4, root + "/none.txt", "x");
        assertTrue(result(1).getAsBoolean());
        assertEquals(text, result(2).getAsJsonObject().get("content").getAsString());
        assertEquals("{\"success\":false}", result(3).toString());
        // The first write goes to a file write made empty; writing the absent none.txt answers
        // false.
        assertFalse("writeString only writes existing files", result(4).getAsBoolean());
    }
}
