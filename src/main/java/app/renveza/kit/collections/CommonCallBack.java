/*
 * Callback receiving one item together with its integer position.
 */
package app.renveza.kit.collections;

public abstract interface CommonCallBack<T>
{
  public abstract void apply(T t, int position);
}
