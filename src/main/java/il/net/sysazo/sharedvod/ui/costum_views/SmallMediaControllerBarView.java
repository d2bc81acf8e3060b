/*
 * Declares an empty class with no fields or methods.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

public class SmallMediaControllerBarView {
}
