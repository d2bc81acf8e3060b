// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served: what
// PakCore.releaseInstance does with the agent's user store.
package dorsafen.cpak.api;

public enum EPakReleaseAction {
    /** Drop the instance and keep the user store on disk. */
    PAK_RELEASE_KEEP_DB,
    /** Drop the instance and erase the user store. */
    PAK_RELEASE_ERASE_DB
}
