/*
 * Checks the message catalogs of five proxy packages and the localized names of several enums.
 * Every key of each catalog is formatted with five arguments and must give non-empty text with no
 * "{" left. Two messages are also compared in full. The enum checks pass locales that lack
 * translations, and expect the plain names back and valueOf(String, Locale) to find a constant by
 * that name.
 */
package mellano.epi.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import mellano.epi.proxy.meta.MetaParamKind;
import mellano.epi.proxy.uda.MsgType;
import mellano.epi.proxy.util.ExportedType;
import mellano.epi.proxy.util.ListType;
import mellano.epi.util.LocalizedStringMap;

import org.junit.Test;

public class MsgTest {
    /**
     * Five arguments fill placeholders {0} through {4}, so a leftover "{" marks a placeholder
     * outside that range or a text that does not format.
     */
    private static final String[] ARGS = { "A0", "A1", "A2", "A3", "A4" };

    private static void checkAll(LocalizedStringMap msg) {
        String[] keys = msg.getContents();
        for (int i = 0; i < keys.length; i++) {
            String text = msg.get(i, ARGS);
            assertFalse(keys[i] + ": " + text, text.isEmpty() || text.contains("{"));
        }
    }

    @Test
    public void everyDeclaredKeyHasAFormattedText() {
        Locale l = Locale.ENGLISH;
        checkAll(new mellano.epi.proxy.Msg(l));
        checkAll(new mellano.epi.proxy.util.Msg(l));
        checkAll(new mellano.epi.proxy.uda.Msg(l));
        checkAll(new mellano.epi.proxy.uda.driver.Msg(l));
        checkAll(new mellano.epi.proxy.java.Msg(l));
        // Unqualified, Msg resolves to mellano.epi.proxy.Msg, the class in this test's own
        // package.
        assertEquals("Invalid object handle: C:1:k", Msg.def.get(Msg.expInvalidObjHandleCN, "C:1:k"));
        assertEquals("Protocol version 1.0 of the client does not match version 2.0 of the server.",
            new Msg(l).get(Msg.expProtocolVersionCN, "1.0", "2.0"));
    }

    @Test
    public void enumsFallBackToTheirNames() {
        assertEquals("array", ListType.arrayCN.toString(Locale.FRENCH));
        assertEquals("strList", ExportedType.strListCN.toString(Locale.GERMAN));
        assertEquals("inputOutput", MetaParamKind.inputOutputCN.toString(Locale.ENGLISH));
        assertEquals("sessionCreate", MsgType.sessionCreateCN.toString(Locale.ENGLISH));
        assertEquals(ExportedType.strListCN, ExportedType.valueOf("strList", Locale.GERMAN));
    }
}
