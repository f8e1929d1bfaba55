// Stand-in for the EBG host class kd.ebg.egf.common.utils.xml.JDomUtils.
package kd.ebg.egf.common.utils.xml;

import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class JDomUtils {

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String value) {
        Element child = addChild(parent, name);
        if (value != null) {
            child.setText(value);
        }
        return child;
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        return new XMLOutputter(indented(charset).setOmitDeclaration(true)).outputString(root);
    }

    public static String root2StringNoIndentLineNoSeparator(Element root, String charset) {
        return withDeclaration(root, Format.getRawFormat().setEncoding(charset).setLineSeparator(""));
    }

    public static String root2String(Element root, String charset) {
        return withDeclaration(root, indented(charset));
    }

    /**
     * Parses a decoded XML text, with or without a declaration (a declared encoding is moot for a String).
     */
    public static Element string2Root(String xml, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("XML parse failed (" + charset + "): " + e.getMessage(), e);
        }
    }

    public static String getChildText(Element parent, String name) {
        return parent.getChildText(name);
    }

    public static Element getChildElement(Element parent, String name) {
        return parent.getChild(name);
    }

    // Indented, but text of elements is kept as is (fixed-width values keep their padding).
    private static Format indented(String charset) {
        return Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE).setEncoding(charset);
    }

    private static String withDeclaration(Element root, Format format) {
        return new XMLOutputter(format).outputString(new Document(root.clone()));
    }
}
