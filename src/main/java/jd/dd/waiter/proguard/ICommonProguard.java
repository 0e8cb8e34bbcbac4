package jd.dd.waiter.proguard;

/**
 * Marks classes whose members are reached by name (JavaScript bridges, reflection) and must keep
 * their names.
 */
public interface ICommonProguard {
}
