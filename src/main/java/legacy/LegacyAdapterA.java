/*
 * Deprecated class that adds no members to the h7.a_2 class it extends.
 */
package legacy;

@Deprecated
public class LegacyAdapterA extends h7.a_2 {
}
