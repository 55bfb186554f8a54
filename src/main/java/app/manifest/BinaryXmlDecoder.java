/*
 * Decodes Android binary XML into XML text by walking the little-endian chunk stream with a
 * mode-driven state machine. Mode 0 reads the file header, mode 3 creates an empty DOM document,
 * and mode 1 reads one chunk at a time, branching to mode 2 to build an element, 6 to close one or
 * 5 after a namespace end. Elements are appended under the innermost entry of openElements, and
 * mode 7 serializes the document once the position reaches the declared file size. The string pool
 * chunk must come before any tag that indexes into it.
 */
package app.manifest;

import android.util.TypedValue;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.strings.StringPoolReader;
import app.strings.model.StringRef;

/**
 * Decodes Android binary XML into a textual XML document.
 */
public class BinaryXmlDecoder {
    /**
     * Stack of elements whose end tag has not been seen yet; its last entry is the parent for the
     * next start tag. Both fields live on the instance, and decodeXml replaces document but does
     * not clear this list.
     */
    public final ArrayList<Element> openElements = new ArrayList<Element>();
    public Document document;

    public String decodeXml(byte[] binaryXml) throws IOException, TransformerException {
        String[] strings = null;

        ByteBuffer in = ByteBuffer.wrap(binaryXml).order(ByteOrder.LITTLE_ENDIAN);

        IntBuffer attributes = null;
        int idIndex = 0;
        int classIndex = 0;
        int styleIndex = 0;
        int namespaceIndex = 0;
        int nameIndex = 0;
        int attributeCount = 0;

        int fileSize = -1;

        int mode = 0;

        while (true) {
            switch (mode) {
                case 0: {
                    // file header
                    int headerType = in.getInt() & 0xFFFF;
                    if (headerType != 3) throw new RuntimeException();
                    // The declared total size bounds the chunk loop in mode 1.
                    fileSize = in.getInt();
                    mode = 3;
                    break;
                }
                case 1: {
                    int chunkStart = in.position();
                    // Decoding ends once the position reaches the declared size, even if the
                    // buffer holds more bytes.
                    if (chunkStart >= fileSize) {
                        mode = 7;
                        break;
                    }
                    int type = in.getInt() & 0xFFFF;
                    int chunkSize = in.getInt();
                    switch (type) {
                        case 0x0001: {
                            // string pool
                            strings = StringPoolReader.readStringPool(in);
                            // Every branch seeks to the chunk end afterwards, so reading fewer
                            // bytes than a chunk holds never desynchronizes the next chunk.
                            in.position(chunkStart + chunkSize);
                            break;
                        }
                        case 0x0180: {
                            // resource map
                            int itemCount = chunkSize / 4 - 2;
                            int[] resourceIds = new int[itemCount];
                            for (int i = 0; i < itemCount; i++)
                                resourceIds[i] = in.getInt();
                            in.position(chunkStart + chunkSize);
                            break;
                        }
                        case 0x0100: {
                            // start namespace
                            in.getInt();
                            in.getInt();
                            in.getInt();
                            namespaceIndex = in.getInt();
                            in.position(chunkStart + chunkSize);
                            break;
                        }
                        case 0x0101: {
                            // end namespace
                            in.position(chunkStart + chunkSize);
                            mode = 5;
                            break;
                        }
                        case 0x0102: {
                            // start tag
                            in.getInt();
                            in.getInt();
                            namespaceIndex = in.getInt();
                            nameIndex = in.getInt();
                            // The start tag must carry this exact value here, otherwise decoding
                            // throws.
                            if (in.getInt() != 1310740)
                                throw new RuntimeException();
                            // The count and indices are unsigned 16-bit values. The three indices
                            // are stored one-based with 0 meaning none, so 0 becomes -1, which
                            // never matches an attribute index, while 2 points at attribute 1.
                            attributeCount = in.getShort() & 0xFFFF;
                            idIndex = (in.getShort() & 0xFFFF) - 1;
                            classIndex = (in.getShort() & 0xFFFF) - 1;
                            styleIndex = (in.getShort() & 0xFFFF) - 1;
                            // The view starts at the current position, the first attribute, and
                            // keeps little-endian order. It stays valid after the seek below but
                            // is replaced by the next start tag, so mode 2 must run first.
                            attributes = in.asIntBuffer();
                            in.position(chunkStart + chunkSize);
                            mode = 2;
                            break;
                        }
                        case 0x0103: {
                            // end tag
                            in.position(chunkStart + chunkSize);
                            mode = 6;
                            break;
                        }
                        case 0x0104: {
                            // text
                            in.getInt();
                            in.getInt();
                            in.getInt();
                            in.getInt();
                            in.getInt();
                            in.position(chunkStart + chunkSize);
                            break;
                        }
                        default:
                            throw new RuntimeException();
                    }
                    break;
                }
                case 2: {
                    // An index of -1 (0xFFFFFFFF in the file) means no namespace.
                    String namespace = namespaceIndex >= 0 ? strings[namespaceIndex] : null;
                    Element element = document.createElementNS(namespace, strings[nameIndex]);
                    int unknownCount = 0;
                    for (int index = 0; index < attributeCount; index++) {
                        // each attribute is five ints: namespace, name, raw value, type, data
                        int offset = index * 5;
                        int attrNamespaceIndex = attributes.get(offset + 0);
                        String attrNamespace = attrNamespaceIndex >= 0 ? strings[attrNamespaceIndex] : null;
                        String name = strings[attributes.get(offset + 1)];
                        // Attributes whose pool entry is null are skipped.
                        if (name == null) continue;
                        // Empty names become UNKNOWN_0, UNKNOWN_1 and so on, counted per element.
                        if (name.length() == 0) name = "UNKNOWN_" + (unknownCount++);
                        Attr attr = document.createAttributeNS(attrNamespace, name);
                        Object value = null;
                        int data = attributes.get(offset + 4);
                        // The id, style and class attributes bypass type decoding and become
                        // StringRefs tagged 1, 2 and 3, holding data and the raw string if any; if
                        // two indices coincide, the first matching branch wins.
                        if (index == idIndex) {
                            int rawIndex = attributes.get(index * 5 + 2);
                            String raw = rawIndex >= 0 ? strings[rawIndex] : null;
                            value = new StringRef(1, data, raw);
                        } else if (index == styleIndex) {
                            int rawIndex = attributes.get(index * 5 + 2);
                            String raw = rawIndex >= 0 ? strings[rawIndex] : null;
                            value = new StringRef(2, data, raw);
                        } else if (index == classIndex) {
                            int rawIndex = attributes.get(index * 5 + 2);
                            String raw = rawIndex >= 0 ? strings[rawIndex] : null;
                            value = new StringRef(3, data, raw);
                        } else {
                            // The top byte of the fourth int is the value type, so 0x03000008 >>
                            // 24 gives 3, TYPE_STRING, and data is then a string pool index.
                            int valueType = attributes.get(offset + 3) >> 24;
                            switch (valueType) {
                                case TypedValue.TYPE_STRING: {
                                    value = strings[data];
                                    break;
                                }
                                case TypedValue.TYPE_INT_DEC:
                                    value = data;
                                    break;
                                case TypedValue.TYPE_INT_HEX:
                                    // Hex values carry no prefix, so 255 becomes "ff".
                                    value = Integer.toHexString(data);
                                    break;
                                case TypedValue.TYPE_INT_BOOLEAN: {
                                    // Any nonzero data is true.
                                    value = data != 0;
                                    break;
                                }
                                default:
                                    // Other types, including references, keep the raw data
                                    // integer.
                                    value = data;
                                    break;
                            }
                        }
                        attr.setNodeValue(value.toString());
                        element.setAttributeNode(attr);
                    }
                    // The first element becomes the document root; later ones nest under the
                    // innermost open element.
                    if (openElements.size() == 0) {
                        document.appendChild(element);
                    } else {
                        Element parent = openElements.get(openElements.size() - 1);
                        parent.appendChild(element);
                    }
                    // Pushed after being attached, so the following start tags nest inside it
                    // until its end tag pops it in mode 6.
                    openElements.add(element);
                    mode = 1;
                    break;
                }
                case 3: {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        // Created once, before any chunk is read, because modes 2 and 7 need it.
                        document = builder.newDocument();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    mode = 1;
                    break;
                }
                case 5: {
                    // end namespace: nothing to do
                    mode = 1;
                    break;
                }
                case 6: {
                    openElements.remove(openElements.size() - 1);
                    mode = 1;
                    break;
                }
                case 7: {
                    // Serialized with the default transformer settings.
                    TransformerFactory tf = TransformerFactory.newInstance();
                    Transformer transformer = tf.newTransformer();
                    DOMSource source = new DOMSource(document);
                    StringWriter sw = new StringWriter();
                    StreamResult result = new StreamResult(sw);
                    transformer.transform(source, result);
                    return sw.toString();
                }
            }
        }
    }
}
