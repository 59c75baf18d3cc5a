// Stand-in for the maker's org.gardavan.util DefaultDocumentFormater (not published): dom4j documents
// whose root element is handed to the formater.
package org.gardavan.util.xml;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class DefaultDocumentFormater {
    protected XmlSerializable formater;

    public void setFormater(XmlSerializable formater) {
        this.formater = formater;
    }

    /**
     * Reads the document and closes the stream.
     */
    public void importObject(InputStream inputStream) throws XmlAccessException {
        try (InputStream is = inputStream) {
            formater.importObjectFromElement(new SAXReader().read(is).getRootElement());
        } catch (DocumentException | IOException e) {
            throw new XmlAccessException("Read xml document failed!", e);
        }
    }

    public void importObjectFromString(String xmlData) throws XmlAccessException {
        try {
            formater.importObjectFromElement(DocumentHelper.parseText(xmlData).getRootElement());
        } catch (DocumentException e) {
            throw new XmlAccessException("Parse xml text failed!", e);
        }
    }

    public void exportObject(OutputStream outputStream) throws XmlAccessException {
        Document document = formater.exportObjectToElement(null).getDocument();
        try {
            XMLWriter writer = new XMLWriter(outputStream, OutputFormat.createPrettyPrint());
            writer.write(document);
            writer.flush();
        } catch (IOException e) {
            throw new XmlAccessException("Write xml document failed!", e);
        }
    }

    public String exportObjectToString() throws XmlAccessException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        exportObject(outputStream);
        return outputStream.toString(StandardCharsets.UTF_8);
    }

    public void exportObjectToFile(String fileName) throws XmlAccessException {
        try (OutputStream outputStream = new FileOutputStream(fileName)) {
            exportObject(outputStream);
        } catch (IOException e) {
            throw new XmlAccessException(String.format("Write file '%s' failed!", fileName), e);
        }
    }
}
