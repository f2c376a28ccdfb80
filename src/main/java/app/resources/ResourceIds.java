/*
 * One shared array of five resource ids; final fixes the reference, not the elements.
 */
package app.resources;

/**
 * Resource ids of an attribute set.
 */
public abstract class ResourceIds {
    public static final int[] ids = new int[] {2130968642, 2130969141, 2130969205, 2130969206, 2130970082};
}
