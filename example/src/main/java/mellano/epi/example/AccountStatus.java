// Sample deployment (stands for what a deploying application brings): an enum in the project's
// enum pattern.
package mellano.epi.example;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * Fixed singleton instances each pair a display name with the int that travels on the wire;
 * valueOf(int) maps that int back.
 */
public final class AccountStatus implements Serializable {
    static final long serialVersionUID = 1L;

    public static final AccountStatus openCN = new AccountStatus("open", 1);
    public static final AccountStatus frozenCN = new AccountStatus("frozen", 2);
    public static final AccountStatus closedCN = new AccountStatus("closed", 3);

    private static final AccountStatus[] objects = { openCN, frozenCN, closedCN };

    public final int value;
    private final String name;

    private AccountStatus(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Scans the table linearly; an unknown int such as 4 throws NoSuchElementException instead of
     * returning null.
     */
    public static AccountStatus valueOf(int val) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].value == val) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("AccountStatus.valueOf " + val);
    }

    public static AccountStatus[] getObjects() {
        // Returns a clone so that callers cannot replace entries in the table that valueOf relies
        // on.
        return (AccountStatus[]) objects.clone();
    }

    public String toString() {
        return name;
    }

    /**
     * Maps a deserialized copy to the existing constant, so == comparisons still hold.
     */
    private Object readResolve() {
        return valueOf(value);
    }
}
