// Stand-in for the ePI application server (host): users, client logins and a small EJB container.
// A deployed bean's home is a java.lang.reflect.Proxy whose create() makes a new bean
// (setSessionContext, ejbCreate) and returns a Proxy of the remote interface that forwards each
// call to that bean; remove() calls ejbRemove.
package mellano.epi.appserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ClientConnectionManager {
    private final Map users = new ConcurrentHashMap();
    private final Map homes = new ConcurrentHashMap();

    public void addUser(String user, String password) {
        users.put(user, password);
    }

    boolean isUser(String user) {
        return user != null && users.containsKey(user);
    }

    /** Deploys beanClass under connName, reachable through a home of type homeInterface. */
    public void deploy(String connName, Class homeInterface, Class beanClass) {
        homes.put(connName, Proxy.newProxyInstance(homeInterface.getClassLoader(),
            new Class[] { homeInterface }, (proxy, method, args) -> {
                if (!method.getName().equals("create")) {
                    return objectMethod(proxy, method, args, "home of " + connName);
                }
                SessionBean bean = (SessionBean) beanClass.getDeclaredConstructor().newInstance();
                bean.setSessionContext(sessionContext(ClientConnection.currentUser()));
                // The stub ignores create's arguments and always calls the no-argument ejbCreate,
                // whereas an EJB 2 container calls the ejbCreate whose parameters match the create
                // method used. Any other home method, such as EJBHome.remove, throws
                // UnsupportedOperationException here.
                invoke(bean, beanClass.getMethod("ejbCreate"), null);
                return Proxy.newProxyInstance(homeInterface.getClassLoader(),
                    new Class[] { method.getReturnType() }, remote(bean));
            }));
    }

    public ClientConnection get(String connName, String user, String password)
        throws ClientConnectionException {
        Object home = homes.get(connName);
        if (home == null) {
            throw new ClientConnectionException("unknown connection " + connName);
        }
        if (password == null || !password.equals(users.get(user))) {
            throw new ClientConnectionException("invalid user name or password for " + user);
        }
        return new ClientConnection(home, user);
    }

    private static InvocationHandler remote(SessionBean bean) {
        return (proxy, method, args) -> {
            if (method.getName().equals("remove") && method.getParameterTypes().length == 0) {
                bean.ejbRemove();
                return null;
            }
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, "remote " + bean);
            }
            return invoke(bean, bean.getClass().getMethod(method.getName(), method.getParameterTypes()), args);
        };
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
        switch (method.getName()) {
            case "equals": return Boolean.valueOf(proxy == args[0]);
            case "hashCode": return Integer.valueOf(System.identityHashCode(proxy));
            case "toString": return name;
            default: throw new UnsupportedOperationException(method.getName());
        }
    }

    private static SessionContext sessionContext(String caller) {
        Principal principal = () -> caller;
        return (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
            new Class[] { SessionContext.class }, (proxy, method, args) -> {
                if (method.getName().equals("getCallerPrincipal")) {
                    return principal;
                }
                return objectMethod(proxy, method, args, "session context of " + caller);
            });
    }
}
