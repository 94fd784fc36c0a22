package h7;

/** The superclass LegacyAdapterA names; nothing tells what it is, and nothing uses it. */
public class a_2 {
}
