package cc.tornedex.app;

/**
 * Final and empty; it declares no members or state.
 */
public final class TornedexApp {
}
