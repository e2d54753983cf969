// Stand-in for the ePI application server (host): reads the DAT object format,
// <object class="C" id="I"> holding <attr name="p">text</attr>, <refer name="p" id="I"/> and
// <list name="p"><refer id="I"/>...</list>, by calling the objects' setters.
package mellano.epi.xml;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class DatXmlReader {

    /**
     * Builds every object of the document and returns them in document order. Attributes are set
     * on all objects before any reference, so references may point forward and setters that use
     * a referenced object's attributes find them set.
     */
    public Collection process(InputStream in, boolean validate) throws DatFormatException {
        if (in == null) {
            throw new DatFormatException("no DAT input", null);
        }
        List elements = new ArrayList();
        List objects = new ArrayList();
        Map byId = new HashMap();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validate);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            NodeList nodes = builder.parse(in).getElementsByTagName("object");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element elem = (Element) nodes.item(i);
                Object obj = Class.forName(elem.getAttribute("class")).getDeclaredConstructor().newInstance();
                elements.add(elem);
                objects.add(obj);
                byId.put(elem.getAttribute("id"), obj);
            }
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < elements.size(); i++) {
                    setProperties((Element) elements.get(i), objects.get(i), byId, pass == 0);
                }
            }
        } catch (DatFormatException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new DatFormatException(String.valueOf(e.getCause()), e.getCause());
        } catch (Exception e) {
            throw new DatFormatException(e.toString(), e);
        }
        return objects;
    }

    private void setProperties(Element elem, Object obj, Map byId, boolean attrs) throws Exception {
        Collection skipped = (obj instanceof DatTransient) ? ((DatTransient) obj).getTransientAttributes() : null;
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element prop = (Element) n;
            String name = prop.getAttribute("name");
            boolean isAttr = prop.getTagName().equals("attr");
            if (isAttr != attrs || (skipped != null && skipped.contains(name))) {
                continue;
            }
            Method setter = findSetter(obj.getClass(), name);
            Class type = setter.getParameterTypes()[0];
            Object value;
            if (isAttr) {
                value = convert(prop.getTextContent().trim(), type);
            } else if (prop.getTagName().equals("refer")) {
                value = lookup(byId, prop.getAttribute("id"));
            } else if (prop.getTagName().equals("list") && type.isArray()) {
                NodeList refs = prop.getElementsByTagName("refer");
                value = Array.newInstance(type.getComponentType(), refs.getLength());
                for (int i = 0; i < refs.getLength(); i++) {
                    Array.set(value, i, lookup(byId, ((Element) refs.item(i)).getAttribute("id")));
                }
            } else {
                throw new DatFormatException("unknown element <" + prop.getTagName() + "> for "
                    + name + " of " + obj.getClass().getName(), null);
            }
            setter.invoke(obj, value);
        }
    }

    private static Method findSetter(Class cls, String property) throws DatFormatException {
        String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(setterName) && methods[i].getParameterTypes().length == 1) {
                return methods[i];
            }
        }
        throw new DatFormatException("unknown property " + property + " of " + cls.getName(), null);
    }

    private static Object lookup(Map byId, String id) throws DatFormatException {
        Object obj = byId.get(id);
        if (obj == null) {
            throw new DatFormatException("unknown object id " + id, null);
        }
        return obj;
    }

    private static Object convert(String text, Class type) throws Exception {
        if (type == String.class) {
            return text;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        Method valueOf = type.getMethod("valueOf", String.class);
        if (!Modifier.isStatic(valueOf.getModifiers())) {
            throw new DatFormatException("no conversion to " + type.getName(), null);
        }
        return valueOf.invoke(null, text);
    }
}
