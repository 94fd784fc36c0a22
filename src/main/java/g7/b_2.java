package g7;

/** The superclass LegacyAdapterB names; nothing tells what it is, and nothing uses it. */
public class b_2 {
}
