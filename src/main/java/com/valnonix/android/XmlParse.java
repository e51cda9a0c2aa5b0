package com.valnonix.android;

import com.valnonix.android.util.jSONFunciones;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads XML from the web through jSONFunciones and walks it as a DOM.
 */
public class XmlParse {

    public String getXmlFromUrl(String url) throws IOException {
        return getXmlFromUrl(url, jSONFunciones.GET, null);
    }

    /**
     * method is jSONFunciones.GET or POST (with params as form fields). Throws when there is no
     * answer, so a sender knows nothing was sent.
     */
    public String getXmlFromUrl(String url, int method, List<NameValuePair> params) throws IOException {
        String xml = new jSONFunciones().jSONRead(url, method, params);
        // A missing answer becomes an exception, so a caller cannot mistake it for an empty
        // document.
        if (xml == null) {
            throw new IOException("Sin respuesta de " + url);
        }
        return xml;
    }

    /**
     * Malformed XML throws here rather than giving a partial document.
     */
    public Document getDomElement(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Text of the first child element named str, or "" when there is none.
     */
    public String getValue(Element item, String str) {
        // Searches all descendants in document order, so a nested element of the same name also
        // counts.
        NodeList n = item.getElementsByTagName(str);
        return n.getLength() > 0 ? n.item(0).getTextContent() : "";
    }
}
