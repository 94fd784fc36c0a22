/*
 * Deprecated class that adds no members to the g7.b_2 class it extends.
 */
package legacy;

@Deprecated
public class LegacyAdapterB extends g7.b_2 {
}
