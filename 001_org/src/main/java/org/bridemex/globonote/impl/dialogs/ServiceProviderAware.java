package org.bridemex.globonote.impl.dialogs;

import org.bridemex.globonote.core.dao.OnlineServiceProvider;

/**
 * Unifies service provider access in components.
 *
 */
public interface ServiceProviderAware {

    /**
     * Sets the service provider reference in
     * required instance
     * 
     * @param provider {@link OnlineServiceProvider} reference
     */
    public void setServiceProvider(OnlineServiceProvider provider);
    
}
