/*
 * Loads and saves an entity's text fields, kept as child elements of a jdiy-xml root in one
 * JDiy.xml file in the entity's directory. xmlLoad parses that file with the W3C DOM parser into a
 * map keyed by lowercased element name. toPersist writes the map back with dom4j, storing each
 * non-empty value as CDATA, and deletes the file when no value remains. Both derive the directory
 * from the record's single primary key value.
 */
package org.wellenex.core.field;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;
import org.wellenex.core.Rs;
import org.wellenex.core.ex.JDiyFieldException;
import org.wellenex.core.ex.JDiyIOException;
import org.wellenex.core.res.Locale;
import org.wellenex.util.Fs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A field stored in the entity's JDiy.xml file.
 */
public class XmlField extends Field {

  public XmlField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }

  private String value;

  /**
   * Returns an empty map when dataPath is null, there is no primary key, its value is empty, or no
   * JDiy.xml exists; composite keys throw.
   */
  public static Map<String, XmlField> xmlLoad(Rs rs, String dataPath) {
    Map<String, XmlField> map = new HashMap<>();
    String id;
    String[] pk;
    if (dataPath == null || (pk = rs.getPK()) == null || "".equals(id = rs.get(pk[0])))
      return map;
    if (pk.length > 1)
      throw new JDiyFieldException(Locale.DBG.getString("EE0027"));
    String path = dataPath
        + File.separator + "entity"
        + File.separator + id.substring(id.length() - 1)
        + File.separator + id;
    Document doc;
    Node nd;
    NodeList ls;
    try {
      File f = new File(path + File.separator + "JDiy.xml");
      if (f.exists()) {
        DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
        // External general and parameter entities, XInclude and entity-reference expansion are
        // switched off before the builder is created.
        df.setFeature("http://xml.org/sax/features/external-general-entities", false);
        df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        df.setXIncludeAware(false);
        df.setExpandEntityReferences(false);
        DocumentBuilder builder = df.newDocumentBuilder();
        try (InputStream is = new FileInputStream(f)) {
          doc = builder.parse(is);
        }
        // Only direct element children of the first jdiy-xml element are read. A file lacking that
        // element makes item(0) null, and the resulting exception is rethrown below like any parse
        // error.
        ls = doc.getElementsByTagName("jdiy-xml").item(0).getChildNodes();
        for (int i = 0; i < ls.getLength(); i++) {
          nd = ls.item(i);
          if (nd.getNodeType() == Node.ELEMENT_NODE) {
            String nm = nd.getNodeName();
            String nml = nm.toLowerCase();
            // The key is lowercased while the field keeps the original-case name, which toPersist
            // reuses as the element name.
            map.put(nml, new XmlField(nm, nd.getTextContent()));
          }
        }
      }
      return map;
    } catch (Exception e) {
      throw new JDiyFieldException(Locale.DBG.getString("EE0028"), e.toString());
    }
  }

  /**
   * Unlike xmlLoad, a missing key or an empty key value is an error here, since there is no
   * directory to write to.
   */
  public static void toPersist(Rs d, String dataPath, Map<String, XmlField> map) {
    String[] pk;
    String id;
    if ((pk = d.getPK()) == null || "".equals(id = d.get(pk[0])))
      throw new JDiyFieldException(Locale.DBG.getString("EE0025"));
    if (pk.length > 1)
      throw new JDiyFieldException(Locale.DBG.getString("EE0027"));
    org.dom4j.Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("jdiy-xml");
    boolean noXmlData = true;
    for (String n : map.keySet()) {
      XmlField fx = map.get(n);
      String s = fx.toString();
      // Null or empty values are left out, so clearing a value removes its element on the next
      // save.
      if (null == s || "".equals(s)) continue;
      Element element = root.addElement(fx.getName());
      // Each "&amp;lt;" becomes "&lt;" and each "&amp;gt;" becomes "&gt;" before wrapping in
      // CDATA, e.g. "&amp;lt;b&amp;gt;" is stored as "&lt;b&gt;".
      element.add(new DefaultCDATA(
          s.replaceAll("&amp;lt;", "&lt;").replaceAll("&amp;gt;", "&gt;")
      ));
      noXmlData = false;
    }
    String idPath = dataPath + File.separator + "entity"
        + File.separator + id.substring(id.length() - 1)
        + File.separator + id;
    String path = idPath + File.separator + "JDiy.xml";
    // With every value empty the file is deleted instead of being written with an empty root.
    if (noXmlData)
      Fs.delAll(path);
    else {
      new File(idPath).mkdirs();
      OutputFormat format = OutputFormat.createPrettyPrint();
      format.setEncoding("utf-8");
      try (FileOutputStream out = new FileOutputStream(path)) {
        XMLWriter writer = new XMLWriter(out, format);
        writer.write(doc);
        writer.close();
        log.info(Locale.DBG.getString("II0013"), path);
      } catch (IOException ioe) {
        // The IOException's cause and message are rewrapped as JDiyIOException.
        throw new JDiyIOException(ioe.getCause(), Locale.DBG.getString("EE0048"), ioe.getMessage());
      }
    }
  }

  static final Logger log = LoggerFactory.getLogger(XmlField.class);
}
