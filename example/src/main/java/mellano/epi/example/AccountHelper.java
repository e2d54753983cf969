// Sample deployment (stands for what a deploying application brings, normally generated): the
// server helper of Account. Field ranks: 1 id, 2 owner, 3 balance, 4 status. Method ranks:
// 1 open, 2 findByOwner, 3 countOwners, 4 deposit, 5 changeStatus, 6 withdraw, 7 handleOf, 8 ownerOf.
package mellano.epi.example;

import java.util.List;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.session.bean.ProxySessionContext;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ProxyHelper;
import mellano.epi.proxy.util.ProxyIllegalArgumentException;
import mellano.epi.util.params.IntegerHolder;
import mellano.epi.util.params.ParamHolder;

/**
 * The helper keeps no state, so the single shared instance serves every session.
 */
public class AccountHelper implements ProxyHelper {
    public static final AccountHelper the = new AccountHelper();

    /**
     * Resolves the handle to its Account, then copies each requested field into a new client
     * object; null ranks mean all four. An unknown rank throws, so no partly filled object is
     * returned.
     */
    public ExportedObject createClientObject(ProxySessionContext sessionContext, ObjectHandle hdl,
                                             int[] attrIndexes) throws ProxyException {
        Account a = lookup(sessionContext, hdl);
        AccountClient client = new AccountClient(hdl);
        int[] ranks = (attrIndexes == null) ? AccountClient.ALL : attrIndexes;
        for (int i = 0; i < ranks.length; i++) {
            switch (ranks[i]) {
                case AccountClient.ID: client.setField(AccountClient.ID, a.getId()); break;
                case AccountClient.OWNER: client.setField(AccountClient.OWNER, a.getOwner()); break;
                // Balance is boxed as an Integer because AccountClient.getBalance casts the stored
                // value to Integer.
                case AccountClient.BALANCE: client.setField(AccountClient.BALANCE, Integer.valueOf(a.getBalance())); break;
                case AccountClient.STATUS: client.setField(AccountClient.STATUS, a.getStatus()); break;
                default: throw new ProxyIllegalArgumentException("field rank " + ranks[i], Msg.expFieldNotFoundCN);
            }
        }
        return client;
    }

    /**
     * Dispatches by the method rank listed in the file header. lookup runs before the switch, so a
     * bad handle fails even for the static methods. A null handle leaves target null, which only
     * the instance methods 4, 5 and 6 dereference.
     */
    public MethodResult methodExecute(ProxySessionContext sessionContext, ObjectHandle hdl, int methodIndex,
                                      Object[] args, int[] inOutParms) throws ProxyException {
        MethodResult result = new MethodResult();
        Account target = (hdl == null) ? null : lookup(sessionContext, hdl);
        switch (methodIndex) {
            case 1:
                // The new account is returned through the session context's getExportedObject, and
                // inOutParms is passed along.
                result.setReturnValue(sessionContext.getExportedObject((Object) Account.open((String) args[0]), inOutParms));
                break;
            case 2:
                result.setReturnValue(sessionContext.getExportedObjects(Account.findByOwner((String) args[0]), inOutParms));
                break;
            case 3:
                // args[0] must be a List, and each account whose owner is in it counts once.
                result.setReturnValue(Integer.valueOf(Account.countOwners((List) args[0])));
                break;
            case 4:
                result.setReturnValue(Integer.valueOf(target.deposit(((Integer) args[0]).intValue())));
                break;
            case 5:
                // The return value is the status the account had before the change.
                result.setReturnValue(target.changeStatus((AccountStatus) args[0]));
                break;
            case 6:
                // withdraw writes the balance after the call into the holder. The parameter array
                // keeps null at slot 0, for the amount that is not returned, and the holder at
                // slot 1. For example, balance 50 and amount 80 return false, and the holder
                // carries 50.
                IntegerHolder newBalance = (IntegerHolder) args[1];
                result.setReturnValue(Boolean.valueOf(target.withdraw(((Integer) args[0]).intValue(), newBalance)));
                result.setParameter(new ParamHolder[] { null, newBalance });
                break;
            case 7:
                // Methods 7 and 8 map between account ids and handle strings in the calling
                // session through ProxySessionContext.
                result.setReturnValue(Account.handleOf((String) args[0]));
                break;
            case 8:
                result.setReturnValue(Account.ownerOf((String) args[0]));
                break;
            default:
                // The message names the class and the unknown rank, for example
                // mellano.epi.example.Account.9.
                throw new ProxyIllegalArgumentException(
                    sessionContext.getLocalizedMsg().get(Msg.expInvalidMethodNameCN,
                        Account.class.getName() + "." + methodIndex),
                    Msg.expInvalidMethodNameCN);
        }
        return result;
    }

    /** Writes the writable fields (owner, status) that obj carries; the others are the server's. */
    public void updateServerObject(ProxySessionContext sessionContext, ObjectHandle hdl, ExportedObject obj)
        throws ProxyException {
        // Only fields the client marked present are applied. A client that set owner to null
        // clears the owner, and each setter publishes its own update event.
        Account a = lookup(sessionContext, hdl);
        AccountClient client = (AccountClient) obj;
        if (client.hasField(AccountClient.OWNER)) {
            a.setOwner(client.getOwner());
        }
        if (client.hasField(AccountClient.STATUS)) {
            a.setStatus(client.getStatus());
        }
    }

    /**
     * Any object that is not an Account, including null, is reported as an invalid handle, with
     * the handle in the localized message.
     */
    private static Account lookup(ProxySessionContext sessionContext, ObjectHandle hdl) throws ProxyException {
        Object obj = sessionContext.lookupObject(hdl);
        if (!(obj instanceof Account)) {
            throw new ProxyIllegalArgumentException(
                sessionContext.getLocalizedMsg().get(Msg.expInvalidObjHandleCN, String.valueOf(hdl)),
                Msg.expInvalidObjHandleCN);
        }
        return (Account) obj;
    }
}
