/*
 * Tests the proxy metadata model. A proxy XML file is loaded through ProxyInitializer, and its
 * classes, fields, methods, ranks, client types, helper and enums are read back. The other tests
 * cover MetaClass.init failing on a bad helper, init moving an interface class to the proxy that
 * owns it, and a malformed file being reported with its file name.
 */
package mellano.epi.proxy.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import mellano.epi.example.AccountClient;
import mellano.epi.example.AccountHelper;
import mellano.epi.proxy.util.ExportedType;
import mellano.epi.xml.DatFormatException;
import mellano.epi.xml.DatXmlReader;

import org.junit.Test;

public class MetaProxyTest {

    @Test
    public void loadsMergesAndRanksTheMetadata() throws Exception {
        // Loading the file registers the proxy under the name "metatest", which is how
        // getNamedProxy finds it.
        ProxyInitializer.loadProxyFile(new DatXmlReader(),
            MetaProxyTest.class.getResourceAsStream("/meta/metatest.xml"), "metatest.xml");
        MetaProxy proxy = MetaProxy.getNamedProxy("metatest");
        MetaClass item = proxy.getMetaClass("Item");

        // Field ranks are 1-based, so getField(i + 1) returns fields[i]. Each field points back to
        // the Item class that owns it.
        String[] fields = { "id", "name", "price" };
        assertEquals(3, item.getFields().length);
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], item.getField(i + 1).getName());
            assertSame(item, item.getField(i + 1).getMetaClass());
        }
        assertEquals(3, proxy.getMetaField("Item", "price").getRank());
        // "id" comes from the parent class and is marked inherited. "name" is declared on Item
        // itself.
        assertTrue(item.getField("id").isInherited());
        assertFalse(item.getField("name").isInherited());
        assertSame(ExportedType.fixedCN, item.getField(3).getClientType());

        // Method ranks are 1-based as well. "touch" comes first and is also found on Base, where
        // it has no parameter array.
        String[] methods = { "touch", "describe", "buy" };
        for (int i = 0; i < methods.length; i++) {
            assertEquals(methods[i], item.getMethod(i + 1).getName());
        }
        MetaMethod buy = proxy.getMetaMethod("Item", "buy");
        assertEquals(3, buy.getRank());
        // The first parameter of the instance method buy is named "this".
        assertEquals("this", buy.getParams()[0].getName());
        assertNull(proxy.getMetaClass("Base").getMethod("touch").getParams());

        assertSame(AccountClient.class, item.getClientCls());
        // The helper is the singleton in AccountHelper's static field "the". The enum named by its
        // class has three elements.
        assertSame(AccountHelper.the, item.getClsHelper());
        assertEquals(3, proxy.getMetaEnum("mellano.epi.example.AccountStatus").getElements().length);
    }

    @Test
    public void missingHelperOrSingletonFails() {
        // The proxy is only named, never loaded from a file, so init has nothing but the helper
        // name to resolve.
        MetaProxy proxy = new MetaProxy();
        proxy.setName("broken");
        // The first case names a class that does not exist. The second names a class that exists
        // but has no static field "the". Both messages give the proxy, the class and the entity.
        String[][] cases = {
            { "no.such.Helper", "Proxy broken, class C, entity C: class no.such.Helper was not found." },
            { "java.lang.String", "Proxy broken, class C, entity C: field java.lang.String.the was not found." } };
        for (String[] c : cases) {
            MetaClass cls = new MetaClass();
            cls.setName("C");
            cls.setProxyName("broken");
            cls.setHelperClsName(c[0]);
            try {
                cls.init(proxy);
                fail(c[0]);
            } catch (MetaDataException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    @Test
    public void initMovesAnInterfaceToTheOwningProxy() throws Exception {
        MetaProxy proxy = new MetaProxy();
        proxy.setName("current");
        MetaClass cls = new MetaClass();
        cls.setName("I");
        // An interface class that carries another proxy's name takes the name of the proxy passed
        // to init.
        cls.setProxyName("template");
        cls.setInterface(true);
        cls.init(proxy);
        assertEquals("current", cls.getProxyName());
    }

    @Test
    public void malformedFileFailsWithItsName() {
        try {
            // The XML breaks off mid-element. The resulting RuntimeException names the exception
            // type and the file, and keeps the DatFormatException as its cause.
            ProxyInitializer.loadProxyFile(new DatXmlReader(), new ByteArrayInputStream("<dat><object".getBytes()), "bad.xml");
            fail();
        } catch (RuntimeException e) {
            assertEquals("DatFormatException while loading bad.xml", e.getMessage());
            assertTrue(e.getCause() instanceof DatFormatException);
        }
    }
}
