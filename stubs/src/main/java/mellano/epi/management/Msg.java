// Stand-in for the ePI application server (host): texts of the management package.
package mellano.epi.management;

import mellano.epi.util.DynamicLocalMsg;

public class Msg {
    public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.management");

    public static final String[] values = { "msgStatisticsDisabled" };
}
