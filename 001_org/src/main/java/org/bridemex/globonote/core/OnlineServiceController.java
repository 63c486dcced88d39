/*
 * Contract for online note syncing: it holds the current user, an on/off switch and provider lists
 * kept per provider type.
 */
package org.bridemex.globonote.core;

import java.util.List;

import org.bridemex.globonote.core.dao.OnlineServiceProvider;

public interface OnlineServiceController {
    void syncNotes();

    void setCurrentUser(String user);

    String getCurrentUser();

    /**
     * Provider lists are read and replaced one provider type at a time.
     */
    List<OnlineServiceProvider> getProviders(OnlineServiceProvider.ProviderType type);

    void setProviders(OnlineServiceProvider.ProviderType type, List<OnlineServiceProvider> providers);

    void setOnlineEnabled(boolean enabled);
}
