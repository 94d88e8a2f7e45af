/*
 * Captures the security contexts of a default manager and of each manager in a group-keyed map
 * when constructed, then returns the context for a given group.
 */
package edu.belrotro.system;

import java.util.HashMap;
import java.util.Map;

public class SystemSecurityContext {

    private Object defaultContext;
    private Map contexts;
    
    public SystemSecurityContext(SecurityManager defaultSecurityManager, Map securityManagers) {

        defaultContext = defaultSecurityManager.getSecurityContext();

        // Entries are copied into a new map, so later changes to the map passed in don't show
        // here.
        contexts = new HashMap();

        Object[] keys = securityManagers.keySet().toArray();

        for (int i = 0; i < keys.length; i++) {
            contexts.put(keys[i], ((SecurityManager) securityManagers.get(keys[i])).getSecurityContext());
        }
    }
    
    public Object getContext(SystemThreadGroup stg) {

        if (stg == null) {
            return defaultContext;
        } else {
            return contexts.get(stg);
        }
    }
    
}
