// Stand-in for the ePI application server (host): hands out the log channels of classes.
package mellano.epi.log;

public class LogManagerCls {

    public static Log findLog(Class cls) {
        return new Log(cls.getName());
    }

    public Log find(Class cls) {
        return findLog(cls);
    }

    /** The performance channel of a class is named "performance." and the class name. */
    public Log findPerformance(Class cls) {
        return new Log("performance." + cls.getName());
    }
}
