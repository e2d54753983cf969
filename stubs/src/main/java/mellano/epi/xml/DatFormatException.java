// Stand-in for the ePI application server (host): a DAT XML document that cannot be read.
package mellano.epi.xml;

public class DatFormatException extends Exception {
    static final long serialVersionUID = 1L;

    public DatFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
