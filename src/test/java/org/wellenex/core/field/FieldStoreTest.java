/*
 * Tests the per-row storage under a data folder: FileField copies files into
 * entity/1/<id>/<field>, renames name clashes and replaces all files through setNewFile, while
 * XmlField keeps extra values in JDiy.xml beside them, which Dao rows then read through get.
 */
package org.wellenex.core.field;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellenex.TestDb;
import org.wellenex.core.Args;
import org.wellenex.core.Dao;
import org.wellenex.core.Rs;
import org.wellenex.core.ex.JDiyFieldException;

class FieldStoreTest {

    @TempDir
    Path dir;

    /**
     * Writes text to a file under dir/in and returns it; writing the same name again gives the
     * same path with new content.
     */
    private File file(String name, String text) throws Exception {
        Path p = dir.resolve("in").resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text).toFile();
    }

    @Test
    void filesOfAField() throws Exception {
        String data = dir.resolve("JDiy_data").toString();
        Dao dao = TestDb.docs(TestDb.sqlite(dir, 0, "WAIT"), data, 1);
        Rs d1 = dao.rs(new Args("doc", "id = 'd1'")).setPK("id");
        // No files are stored yet, so the field gives null.
        assertNull(d1.getFs("pic"));

        FileField ff = new FileField("pic");
        ff.setId("d1");
        ff.setDataPath(data);
        // setNewFile followed by addFile keeps both files for the first persist.
        ff.setNewFile(file("a.txt", "A")).addFile(file("b.txt", "B"));
        ff.toPersist();
        FileField again = new FileField("pic");
        again.setId("d1");
        again.setDataPath(data);
        // Adding a.txt again keeps the stored a.txt and saves the new one as a(1).txt.
        again.addFile(file("a.txt", "A2"));
        again.toPersist();

        File stored = new File(data, "entity/1/d1/pic");
        assertEquals("A2", Files.readString(new File(stored, "a(1).txt").toPath()));
        // Paths start at the data folder's name; they are sorted because the listing order is not
        // fixed.
        FileField loaded = FileField.fileLoad(d1, data).get("pic");
        String[] fs = loaded.getFs();
        Arrays.sort(fs);
        assertArrayEquals(new String[] {"JDiy_data/entity/1/d1/pic/a(1).txt", "JDiy_data/entity/1/d1/pic/a.txt",
                "JDiy_data/entity/1/d1/pic/b.txt"}, fs);
        assertTrue(loaded.getF().startsWith("JDiy_data/entity/1/d1/pic/"));
        assertEquals(3, loaded.getFiles().length);
        assertEquals(3, d1.getFs("pic").length);

        // setNewFile leaves one pending file, and persisting then removes the others from the
        // folder.
        loaded.setNewFile(file("c.txt", "C"));
        assertEquals(1, loaded.getFiles().length);
        loaded.toPersist();
        assertArrayEquals(new String[] {"c.txt"}, stored.list());

        // These names are refused when the field is built.
        assertThrows(JDiyFieldException.class, () -> new FileField("con"));
        assertThrows(JDiyFieldException.class, () -> new FileField("1pic"));
        assertThrows(JDiyFieldException.class, () -> new FileField("a/b"));
    }

    @Test
    void xmlFields() throws Exception {
        String data = dir.resolve("JDiy_data").toString();
        Dao dao = TestDb.docs(TestDb.sqlite(dir, 0, "WAIT"), data, 1);
        // setPK is required: without a key toPersist throws a message about the primary key.
        Rs d1 = dao.rs(new Args("doc", "id = 'd1'")).setPK("id");
        Map<String, XmlField> map = new HashMap<>();
        // The map key note is used on loading, while the XmlField keeps its own name Note; the
        // markup characters must survive the round trip.
        map.put("note", new XmlField("Note", "a <b> & c"));
        // An empty value is not stored and is missing after loading.
        map.put("empty", new XmlField("empty", ""));
        XmlField.toPersist(d1, data, map);

        File xml = new File(data, "entity/1/d1/JDiy.xml");
        assertTrue(xml.exists());
        Map<String, XmlField> loaded = XmlField.xmlLoad(d1, data);
        assertEquals("a <b> & c", loaded.get("note").toString());
        assertEquals("Note", loaded.get("note").getName());
        assertFalse(loaded.containsKey("empty"));
        // A fresh row from Dao with its key sees the stored value through get, here asked as NOTE.
        assertEquals("a <b> & c", dao.rs(new Args("doc", "id = 'd1'")).setPK("id").get("NOTE"));
        assertEquals("", d1.get("missing"));

        // Once the only value is empty, persisting deletes JDiy.xml.
        map.get("note").setValue("");
        XmlField.toPersist(d1, data, map);
        assertFalse(xml.exists());

        JDiyFieldException e = assertThrows(JDiyFieldException.class, () -> XmlField.toPersist(new Rs("doc"), data, map));
        assertTrue(e.getMessage().contains("primary key"), e.getMessage());
        // A keyed row with no XML file loads an empty map.
        assertTrue(XmlField.xmlLoad(new Rs("doc").setPK("id"), data).isEmpty());
    }
}
