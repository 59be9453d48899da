/*
 * Manages the files attached to one entity record, kept in a directory per field under
 * dataPath/entity/<last character of id>/<id>/. fileLoad scans an entity's directory and builds
 * one FileField for each subdirectory. addFile and setNewFile queue files in memory, and toPersist
 * copies them in, first deleting the field directory when setNewFile asked for replacement. The
 * getters merge queued files with stored ones and skip names that FileFilter rejects.
 */
package org.wellenex.core.field;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wellenex.core.Rs;
import org.wellenex.core.ex.JDiyFieldException;
import org.wellenex.core.res.Locale;
import org.wellenex.util.Fn;
import org.wellenex.util.Fs;
import org.wellenex.util.Txt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileField extends Field {

  /**
   * @param lowerName The name of field, lowercase at this time
   */
  public FileField(String lowerName) {
    // The name must match the pattern and must not be one of denyFileNames; otherwise construction
    // fails with JDiyFieldException.
    Txt t = new Txt(lowerName);
    if (t.test("^[a-zA-Z-_]+[a-zA-Z0-9-_]*$") && !Fn.contains(denyFileNames, lowerName))
      this.name = lowerName;
    else
      throw new JDiyFieldException(Locale.DBG.getString("EE0022"));
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setDataPath(String dataPath) {
    this.dataPath = dataPath;
  }

  // A New File to add
  public FileField addFile(File f) {
    if (newFiles == null) this.newFiles = new ArrayList<>();
    newFiles.add(f);
    return this;
  }

  // If a file in this field is set, the original data of this field array will be empty.
  public FileField setNewFile(File file) {
    // Setting clean makes getFiles ignore stored files and makes toPersist delete the field
    // directory before copying; files queued by addFile are dropped.
    this.clean = true;
    this.newFile = file;
    this.newFiles = null;
    return this;
  }

  /**
   * @return relative path of the first stored file of this field, or null
   */
  public String getF() {
    File[] ls;
    if (dir != null && (ls = dir.listFiles(new FileFilter())) != null) for (File f : ls)
      if (f != null && f.exists() && f.isFile())
        return String.format("JDiy_data/entity/%s/%s/%s/%s", id.substring(id.length() - 1), id, name, f.getName());
    return null;
  }

  public String[] getFs() {
    String idPath = String.format("JDiy_data/entity/%s/%s/", id.substring(id.length() - 1), id);
    List<String> fs = new ArrayList<>();
    // Every accepted entry of dir is listed, directories included; queued files are not.
    if (dir != null && dir.exists()) for (File pf : dir.listFiles(new FileFilter()))
      fs.add(idPath + name + "/" + pf.getName());
    return fs.toArray(new String[fs.size()]);
  }

  public File getFile() {
    // A pending replacement file wins over stored ones, but only if it exists on disk.
    if (newFile != null && newFile.exists()) return newFile;
    File[] ls;
    if (dir != null && (ls = dir.listFiles(new FileFilter())) != null) for (File f : ls)
      if (f != null && f.exists() && f.isFile()) return f;
    return null;
  }

  public File[] getFiles() {
    List<File> fs = new ArrayList<>();
    if (newFile != null && newFile.exists()) fs.add(newFile);
    if (newFiles != null) fs.addAll(newFiles);
    // Order is replacement file, queued files, then stored files; stored ones are left out after
    // setNewFile because toPersist will delete them.
    if (!clean && dir != null && dir.exists()) Collections.addAll(fs, dir.listFiles(new FileFilter()));
    return fs.toArray(new File[fs.size()]);
  }

  public void toPersist() {
    // id and dataPath must be set first; a null id fails at substring.
    String path = dataPath + File.separator
        + "entity" + File.separator
        + id.substring(id.length() - 1) + File.separator
        + id;
    // Deletion runs before copying, so the replacement lands in an emptied directory.
    if (this.clean) {
      File fieldDir = new File(path + File.separator + this.getName());
      if (fieldDir.exists()) {
        log.info(Locale.DBG.getString("II0016"), fieldDir.getPath());
        Fs.delAll(fieldDir);
      }
    }
    String fdPath = path + File.separator + this.getName() + File.separator;
    // Creates the field directory so saveFile always has a target.
    new File(fdPath).mkdirs();
    if (newFile != null) saveFile(fdPath, newFile);
    if (newFiles != null) for (File file : newFiles) saveFile(fdPath, file);
    Fs.delEmpty(fdPath);
  }

  /**
   * Returns an empty map when dataPath is null, the record has no primary key, or its value is
   * empty; composite keys are rejected.
   */
  public static Map<String, FileField> fileLoad(Rs rs, String dataPath) {
    Map<String, FileField> map = new HashMap<>();
    String[] pk;
    String id;
    if (dataPath == null || (pk = rs.getPK()) == null || "".equals(id = rs.get(pk[0])))
      return map;
    if (pk.length > 1)
      throw new JDiyFieldException(Locale.DBG.getString("EE0027"));
    String path = dataPath + File.separator + "entity" + File.separator
        + id.substring(id.length() - 1) + File.separator + id;
    File[] fs = new File(path).listFiles(new FileFilter());
    if (fs != null && fs.length > 0) {
      // Each subdirectory becomes a field. The constructor throws on a name that fails its check,
      // so one such directory aborts the whole load.
      for (File f : fs) if (f.isDirectory()) {
        FileField ffd = map.get(f.getName().toLowerCase());
        if (ffd == null) ffd = new FileField(f.getName().toLowerCase());
        ffd.dir = f;
        ffd.id = id;
        ffd.dataPath = dataPath;
        // The entry is keyed by the directory name as on disk, while the field's own name is
        // lowercased.
        map.put(f.getName(), ffd);
      }
    }
    return map;
  }

  private File newFile = null;
  private List<File> newFiles = null;
  /**
   * Set only by fileLoad; while null the getters see no stored files.
   */
  private File dir = null;
  private String id;
  private boolean clean = false;
  private String dataPath;
  static final Logger log = LoggerFactory.getLogger(FileField.class);

  /**
   * Copies a file into fdPath under its own name, or under the first free "name(n).ext" when that
   * name is taken; a missing source throws JDiyFieldException.
   */
  private static void saveFile(String fdPath, File file) {
    if (!file.exists())
      throw new JDiyFieldException(Locale.DBG.getString("EE0006"), file.getPath());
    File newf;
    if (!(newf = new File(fdPath + file.getName())).exists()) {
      log.info(Locale.DBG.getString("II0014"), newf.getPath());
      Fs.copyAs(file, newf, true);
    } else {
      int j;
      String fn;
      String ext;
      // The extension starts at the first dot, so "a.tar.gz" splits into "a" and ".tar.gz". If
      // "photo.jpg" and "photo(1).jpg" both exist, the loop stops at i = 2 and writes
      // "photo(2).jpg".
      if ((j = file.getName().indexOf(".")) == -1) {
        fn = file.getName();
        ext = ".zlt";
      } else {
        fn = file.getName().substring(0, j);
        ext = file.getName().substring(j);
      }
      // find the first free name of the form name(n).ext
      int i = 0;
      while ((newf = new File(fdPath + fn + "(" + (++i) + ")" + ext)).exists()) ;
      log.info(Locale.DBG.getString("II0014"), newf.getPath());
      Fs.copyAs(file, newf, true);
    }
    // Backslashes are normalised so Windows paths match too; only sources directly inside a
    // JDiy_data/temp directory are deleted after copying.
    if (file.getParent().replaceAll("\\\\", "/").endsWith("JDiy_data/temp"))
      Fs.delAll(file);
  }

  // Reserved Windows device names, not allowed as field (directory) names
  private static String[] denyFileNames = new String[]{
      "aux", "con", "prn", "nul",
      "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9",
      "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9"
  };
}
