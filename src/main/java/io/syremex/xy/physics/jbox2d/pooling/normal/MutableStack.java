package io.syremex.xy.physics.jbox2d.pooling.normal;

import io.syremex.log.Logger;
import io.syremex.xy.physics.jbox2d.pooling.IDynamicStack;

/**
 * A growable pool of objects of type E.
 *
 * @param <E> The pooled type.
 */
public abstract class MutableStack<E> implements IDynamicStack<E> {

    /**
     * Slots [0, index) are handed out and slots [index, size) are ready to pop.
     */
    private E[] stack = null;
    private int index = 0;
    private int size;

    /**
     * Constructs this pool.
     */
    @SuppressWarnings("unchecked")
    public MutableStack(int argInitSize) {
        this.index = 0;
        extendStack(argInitSize);
    }

    /**
     * Extends the pool.
     */
    @SuppressWarnings("unchecked")
    private void extendStack(int argNewSize) {
        E[] newStack = newArray(argNewSize);
        // Only the first size entries are copied, and the loop below then overwrites every slot
        // with a fresh instance, including the copied ones.
        if (stack != null) System.arraycopy(stack, 0, newStack, 0, size);
        for (int i = 0; i < newStack.length; i++)
            newStack[i] = newInstance();
        stack = newStack;
        size = newStack.length;
    }

    /**
     * {@inheritDoc}
     */
    public final E pop() {
        // Doubles capacity when exhausted, e.g. 8 slots become 16; an initial size of 0 never
        // grows, because 0 * 2 is 0, so pop then throws.
        if (index >= size)
            extendStack(size * 2);
        return stack[index++];
    }

    /**
     * {@inheritDoc}
     */

    public final void push(E argObject) {
        // Extra pushes beyond what was popped are logged and dropped rather than underflowing the
        // index.
        if (index > 0)
            stack[--index] = argObject;
        else
            Logger.error("index<=0 in MutableStack#push");
    }

    /**
     * Creates a new instance of E.
     */
    protected abstract E newInstance();

    /**
     * Creates a new array of E.
     */
    protected abstract E[] newArray(int size);

}
