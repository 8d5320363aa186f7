/*
 * Relays each notification from the observed fetcher to the RemoteResourceManager's own observers.
 * It marks the manager changed first, because otherwise notifyObservers does nothing.
 */
package cn.com.prinofen.connect.api;

import java.util.Observable;
import java.util.Observer;

final class ChangeForwarder implements Observer {
    private RemoteResourceManager owner;

    ChangeForwarder(RemoteResourceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void update(final Observable observable, final Object data) {
        this.owner.setChanged();
        this.owner.notifyObservers(data);
    }
}
