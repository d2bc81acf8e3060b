/*
 * Builds the device initialisation request as a three-level tree: InitializeDeviceRequest wraps
 * one ClientInitializeDeviceRequest, which pairs applicationData with a DeviceSpecification of
 * player type, player version and opaqueData. The nested classes are static, so they can be
 * created on their own and passed in. Their values are fixed by the constructors, since they have
 * no setters.
 */
package il.velriza.tricom.networking.Pojo;

public class InitializeDeviceRequest {

    //region Members

    ClientInitializeDeviceRequest clientInitialiseDeviceRequest;

    //endregion

    //region Constructors

    public InitializeDeviceRequest(ClientInitializeDeviceRequest clientInitializeDeviceRequest){
        // Stored in the field clientInitialiseDeviceRequest, spelled with an s, unlike the
        // parameter and the class name.
        this.clientInitialiseDeviceRequest = clientInitializeDeviceRequest;
    }

    //endregion

    //region Get/Set

    public ClientInitializeDeviceRequest getClientInitialiseDeviceRequest() {
        return clientInitialiseDeviceRequest;
    }
    public void setClientInitialiseDeviceRequest(ClientInitializeDeviceRequest clientInitialiseDeviceRequest) { this.clientInitialiseDeviceRequest = clientInitialiseDeviceRequest; }

    //endregion

    //region Inner Classes

    public static class ClientInitializeDeviceRequest{

        //region Members

        String applicationData;
        DeviceSpecification deviceSpecification;

        //endregion

        //region Constructors

        public ClientInitializeDeviceRequest(String applicationData, DeviceSpecification deviceSpecification){

            this.applicationData = applicationData;
            this.deviceSpecification = deviceSpecification;

        }

        //endregion

        //region Inner Class

        public static class DeviceSpecification{

            //region Members

            String playerType;
            String playerVersion;
            String opaqueData;

            //endregion

            //region Constructors

            public DeviceSpecification(String playerType, String playerVersion, String opaqueData){

                this.playerType = playerType;
                this.playerVersion = playerVersion;
                this.opaqueData = opaqueData;

            }

            //endregion

        }

        //endregion

    }

    //endregion

}
