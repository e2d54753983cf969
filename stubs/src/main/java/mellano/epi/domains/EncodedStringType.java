// Stand-in for the ePI application server (host): the domain of encoded string values.
package mellano.epi.domains;

public interface EncodedStringType {

    /** A value of an encoded string domain, sent to clients as its code. */
    interface EncodedString {
        String getCode();
    }
}
