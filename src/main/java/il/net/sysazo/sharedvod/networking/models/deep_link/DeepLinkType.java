/*
 * The three kinds of target a DeepLink can point to.
 */
package il.net.sysazo.sharedvod.networking.models.deep_link;

public enum DeepLinkType {
    NODE,
    EDITORIAL,
    UNIVERSE
}
