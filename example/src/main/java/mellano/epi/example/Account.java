// Sample deployment (stands for what a deploying application brings): the business class that the
// sample proxy exports.
package mellano.epi.example;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mellano.epi.proxy.session.bean.ProxySessionContext;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.util.params.IntegerHolder;

public class Account extends Asset {
    private static final Map accounts = new ConcurrentHashMap();

    private String owner;
    private int balance;
    private AccountStatus status = AccountStatus.openCN;

    public Account() {
        this(null);
    }

    public Account(String key) {
        super(key);
        accounts.put(getId(), this);
    }

    public static Account open(String owner) {
        Account a = new Account();
        a.setOwner(owner);
        return a;
    }

    public static List findByOwner(String owner) {
        List found = new ArrayList();
        for (Object a : accounts.values()) {
            if (owner.equals(((Account) a).owner)) {
                found.add(a);
            }
        }
        return found;
    }

    /** The number of accounts whose owner is in owners. */
    public static int countOwners(Collection owners) {
        int n = 0;
        for (Object a : accounts.values()) {
            n += owners.contains(((Account) a).owner) ? 1 : 0;
        }
        return n;
    }

    /** The handle string of the account id in the calling proxy session, or null outside one. */
    public static String handleOf(String id) throws ProxyException {
        return ProxySessionContext.getClientObjectHandle(accounts.get(id));
    }

    /** The owner of the account of a handle string in the calling proxy session, or null. */
    public static String ownerOf(String handle) throws ProxyException {
        Account a = (Account) ProxySessionContext.getServerObject(handle);
        return (a == null) ? null : a.owner;
    }

    public void remove() {
        accounts.remove(getId());
        super.remove();
    }

    public synchronized int deposit(int amount) {
        balance += amount;
        changed("balance");
        return balance;
    }

    /** Withdraws amount if the balance covers it; newBalance receives the balance after it. */
    public synchronized boolean withdraw(int amount, IntegerHolder newBalance) {
        boolean covered = amount <= balance;
        if (covered) {
            balance -= amount;
            changed("balance");
        }
        newBalance.value = balance;
        return covered;
    }

    /** Sets the status and returns the one it had. */
    public AccountStatus changeStatus(AccountStatus newStatus) {
        AccountStatus old = status;
        setStatus(newStatus);
        return old;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
        changed("owner");
    }

    public int getBalance() {
        return balance;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
        changed("status");
    }
}
