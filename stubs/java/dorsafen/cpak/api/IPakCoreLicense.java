// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served: a stored
// licence as the app hands it to PakCoreDrmAgent.importLicenses.
package dorsafen.cpak.api;

public interface IPakCoreLicense {

    String getDcm();

    String getDmm();

    String getPrmSyntax();
}
