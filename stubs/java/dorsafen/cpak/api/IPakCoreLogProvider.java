// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served: the sink the
// agent writes its log lines to.
package dorsafen.cpak.api;

public interface IPakCoreLogProvider {

    void logMessage(String msg);
}
