package io.syremex.collections;

/**
 * For creation of new value instances of a given type.<br>
<pre>
Example to get a new Vector3 instance.<br>
<b>Builder<Vector3> Vector3Builder = new Builder<Vector3>() {
   public Vector3 create() {
       return new Vector3(0.f, 0.f, 0.f);
   }
};
</pre>
 *
 * @param <T>
 */
public interface Builder <T> {

    /**
     * Must return a new instance on each call; pools call it to fill slots.
     */
    T create();
}
