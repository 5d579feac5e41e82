/*
 * Pool contract: pop hands out an object and push returns one.
 */
package io.syremex.xy.physics.jbox2d.pooling;

public interface IDynamicStack<E> {
	
	public E pop();

	public void push(E argObject);

}
