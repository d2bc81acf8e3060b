/*
 * Declares an empty class with no fields or methods.
 */
package il.net.sysazo.sharedvod.interactors;

public class ChannelInteractor {
}
