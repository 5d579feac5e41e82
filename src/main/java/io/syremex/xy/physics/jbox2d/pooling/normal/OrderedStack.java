/*
 * Fixed pool of size objects, all made by newInstance inside this constructor, so before any
 * subclass field initializers run. One shared index hands them out in stack order: pop takes the
 * next object, pop(count) takes several at once, and push(count) gives back the most recent count.
 */
package io.syremex.xy.physics.jbox2d.pooling.normal;

public abstract class OrderedStack<E> {
    private final int size;
    private final Object[] pool;
    private int index;
    private final Object[] container;

    public OrderedStack(int size, int argContainerSize) {
        super();
        this.size = size;
        this.pool = new Object[size];
        for (int i = 0; i < this.size; i++) this.pool[i] = newInstance();
        index = 0;
        container = new Object[argContainerSize];
    }

    public final E pop() {
        return (E) pool[index++];
    }

    public final E[] pop(int argCount) {
        // The container array is reused by every call, so an earlier result is overwritten, and
        // slots past argCount keep values from earlier calls.
        System.arraycopy(pool, index, container, 0, argCount);
        index += argCount;
        return (E[]) container;
    }

    public final void push(int argCount) {
        // Only rewinds the index; the released objects stay in the pool and are handed out again.
        index -= argCount;
    }

    protected abstract E newInstance();
}
