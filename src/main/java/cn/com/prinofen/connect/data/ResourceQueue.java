/*
 * LinkedList of ResourceHolder in which holders whose resources share a hashCode are made to share
 * a single ConnectResource instance. Every add path registers or swaps the resource through
 * deduplicate before inserting, so markDone can update state once and have it seen by all holders
 * that point to it. clear resets the index, but removing elements does not.
 */
package cn.com.prinofen.connect.data;

import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.ResourceHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class ResourceQueue extends LinkedList<ResourceHolder> {

    /**
     * Keyed by resource hashCode. Entries stay after the holder is removed, until clear is called.
     */
    private Map<Integer, ConnectResource> indexByHash = new HashMap<Integer, ConnectResource>();

    public ResourceQueue() {

    }

    /**
     * indexByHash is already initialised before this body runs, so the deduplicating addAll works
     * here.
     */
    public ResourceQueue(Collection<? extends ResourceHolder> someItems) {
        this.addAll(someItems);
    }

    /**
     * The first holder with a given hash registers its resource, and later ones have theirs
     * replaced by that stored instance. Unequal resources with colliding hashCodes are merged the
     * same way.
     */
    private final void deduplicate(ResourceHolder holder) {
        if (holder.getResource() == null) {
            return;
        }
        if (!indexByHash.containsKey(holder.getResource().hashCode())) {
            indexByHash.put(holder.getResource().hashCode(), holder.getResource());
        } else {
            holder.setResource(indexByHash.get(holder.getResource().hashCode()));
        }
    }

    /**
     * Marks state 2 on the shared resource, so every holder pointing to it sees the change. An
     * unknown hash is ignored.
     */
    public final void markDone(int hash) {
        if (this.indexByHash.containsKey(hash)) {
            indexByHash.get(hash).setState((byte) 2);
        }
    }

    public final void addResource(ResourceHolder holder) {
        this.deduplicate(holder);
        super.addFirst(holder);
    }

    /**
     * The index is ignored, and the holder always goes to the front.
     */
    @Override
    public final void add(int index, ResourceHolder holder) {
        this.addResource(holder);
    }

    @Override
    public final boolean add(ResourceHolder holder) {
        this.deduplicate(holder);
        return super.add(holder);
    }

    /**
     * Every holder is deduplicated first, then the whole collection is inserted.
     */
    @Override
    public final boolean addAll(int index, Collection<? extends ResourceHolder> holders) {
        for (ResourceHolder holder : holders) {
            this.deduplicate(holder);
        }
        return super.addAll(index, holders);
    }

    @Override
    public final boolean addAll(Collection<? extends ResourceHolder> holders) {
        for (ResourceHolder holder : holders) {
            this.deduplicate(holder);
        }
        return super.addAll(holders);
    }

    @Override
    public final void addFirst(ResourceHolder object) {
        this.deduplicate(object);
        super.addFirst(object);
    }

    @Override
    public final void addLast(ResourceHolder object) {
        this.deduplicate(object);
        super.addLast(object);
    }

    @Override
    public final void clear() {
        super.clear();
        this.indexByHash.clear();
    }

    @Override
    public final boolean offer(ResourceHolder object) {
        this.deduplicate(object);
        return super.offer(object);
    }
}
